# Objects of the in-game menus (tools/gen_world.py merges every objects*.py; fields as in
# objects.py): gear the system shop sells (MainMenu2: ids 5, 6, 300, 400), a recipe with its
# material and product, a text, and two creatures for the fusion.
[
    # Weapons (kind 4; worn as Consumable2): quantity is the shop price (getMaxStack), price the
    # attack bonus, element the level needed (CardTablePanel, DialogPanel), bonus how often it can
    # be enhanced and cooldown the highest creature speed it takes (unnamed.GameScreen).
    {"type": 4, "id": 300, "name": "铁剑", "icon": 2,
     "id2": 0, "quantity": 100, "price": 10, "effect": 0, "duration": 0, "bonus": 3,
     "range": 6, "cooldown": 1, "element": 1, "stack": 0},
    # made from 300 and a creature (the crafting recipe of /ap_pic.dat entry 300)
    {"type": 4, "id": 301, "name": "灵剑", "icon": 3,
     "id2": 0, "quantity": 300, "price": 20, "effect": 0, "duration": 0, "bonus": 3,
     "range": 8, "cooldown": 1, "element": 1, "stack": 0},

    # Armour (kind 5; worn as Animal): power is the shop price, range the defence, armor the level
    # needed, damage the evade rate, rank the z_body frame.
    {"type": 5, "id": 400, "name": "皮甲", "icon": 2,
     "itemId": 0, "power": 80, "range": 8, "rank": 0, "speed": 1, "damage": 3,
     "cooldown": 0, "armor": 1},

    # A material (kind 3, LabeledItem): recipes list their ingredients as these (InfoBox casts them).
    {"type": 3, "id": 500, "name": "灵石", "icon": 4, "text": "做护身符的材料。"},

    # A recipe (kind 6, RecordItem): category is the gold it asks for (InfoBox shows it against the
    # gold), value the product, entries the ingredients (id, count).
    {"type": 6, "id": 600, "name": "护身符图谱", "icon": 3,
     "category": 50, "value": 601, "level": 0, "flags": 0, "entries": [(500, 2)]},
    # Its product, an accessory for slot 2 or 3: level 10 adds flags to the strength
    # (PlayerCharacter.recalculate).
    {"type": 6, "id": 601, "name": "力量护身符", "icon": 4,
     "category": 0, "value": 0, "level": 10, "flags": 5, "entries": []},

    # A text the bag's fourth page lists (kind 2, TextItem).
    {"type": 2, "id": 700, "name": "铁匠的信", "icon": 5, "text": "铁匠写给村长的信。"},

    # A grown slime (StageInfo level 1), which the smith gives; with a slime (level 0) it fuses
    # into 1103 (the fusion of /ap_pic.dat entry 1100). Both as the slime of objects_combat.py.
    {"type": 11, "id": 1102, "name": "大史莱姆", "icon": 2,
     "seed": 1100, "stamp": 80, "checksum": 0, "originX": -1, "offsetY": 16, "offsetX": 0,
     "originY": 1200, "originZ": 1300, "boundsX": 8, "boundsY": 4, "boundsW": 1, "boundsH": 1,
     "extra": 5, "maxHp": 100, "minHp": 0, "scale": 4, "tail": 0, "rows": 40, "align": 20, "pad": 20,
     "level": 1, "state": 1, "mode": 0, "variant": 0, "count": 2, "delay": 2, "speed": 1,
     "frames": 1, "width": 2, "height": 3, "cols": 1, "layer": 5, "priority": 1,
     "drops": [(5, 1)], "thresholds": []},
    {"type": 11, "id": 1103, "name": "史莱姆王", "icon": 3,
     "seed": 1100, "stamp": 160, "checksum": 0, "originX": -1, "offsetY": 32, "offsetX": 0,
     "originY": 1200, "originZ": 1300, "boundsX": 12, "boundsY": 6, "boundsW": 1, "boundsH": 1,
     "extra": 5, "maxHp": 200, "minHp": 0, "scale": 6, "tail": 0, "rows": 40, "align": 20, "pad": 20,
     "level": 2, "state": 1, "mode": 0, "variant": 0, "count": 2, "delay": 3, "speed": 1,
     "frames": 1, "width": 2, "height": 3, "cols": 1, "layer": 5, "priority": 1,
     "drops": [(5, 1)], "thresholds": []},
]
