# Objects of the fighting (tools/gen_world.py merges every objects*.py; fields as the readers read
# them, gen_world.OBJECT_FIELDS). Drops are (object id, unused byte); the drop chance is
# PlayerCharacter.levelMultiplier(hero level, monster level): 100 at the same level.
[
    # The slime of map 4 (kind 11, StageInfo; Monster2.applyTemplate): sprite "r" + seed, hp stamp,
    # experience offsetY, attack boundsX, defence boundsY (percent), accuracy extra, evasion tail,
    # level delay, frames 0 (blows do not push it), speed width (px a step), chase radius
    # height + 1 tiles, behaviour cols 1
    # (chases), variant 0 (strikes close by), mode 0 (can be captured, when its hp is at or under
    # the capture tool's share), count 2 (the capture flies as r134). As a creature (Creature,
    # Worker): maxHp and the rows/align/pad percents of it give the companion's stats, scale its
    # defence, layer the cooldown of key 1 (12 frames a unit), originY the pattern of keys 7 and 9,
    # originZ the boost of key 3; minHp 0: the monster itself never casts.
    {"type": 11, "id": 1100, "name": "史莱姆", "icon": 1,
     "seed": 1100, "stamp": 40, "checksum": 0, "originX": -1, "offsetY": 8, "offsetX": 0,
     "originY": 1200, "originZ": 1300, "boundsX": 4, "boundsY": 2, "boundsW": 1, "boundsH": 1,
     "extra": 5, "maxHp": 50, "minHp": 0, "scale": 2, "tail": 0, "rows": 40, "align": 20, "pad": 20,
     "level": 0, "state": 1, "mode": 0, "variant": 0, "count": 2, "delay": 1, "speed": 1,
     "frames": 0, "width": 2, "height": 3, "cols": 1, "layer": 5, "priority": 1,
     "drops": [(5, 1)], "thresholds": []},

    # The boss of map 32: the stats of its four parts (triggers r508, r521, r511, r530; Player2.load
    # reads maxHp, boundsX.., tail and speed); BattleAi copies r530's and fires originY's pattern.
    {"type": 11, "id": 1101, "name": "魔王", "icon": 1,
     "seed": 702, "stamp": 300, "checksum": 0, "originX": -1, "offsetY": 50, "offsetX": 0,
     "originY": 1201, "originZ": -1, "boundsX": 3, "boundsY": 5, "boundsW": 1, "boundsH": 1,
     "extra": 5, "maxHp": 300, "minHp": 0, "scale": 0, "tail": 0, "rows": 0, "align": 0, "pad": 0,
     "level": 0, "state": 2, "mode": 1, "variant": 0, "count": 0, "delay": 5, "speed": 1,
     "frames": 0, "width": 0, "height": 0, "cols": 0, "layer": 0, "priority": 0,
     "drops": [], "thresholds": []},

    # Bullet patterns (kind 9, Equipment; BulletPattern): sprite "r" + id2, weight 3 flings a ring
    # of shots every attackBonus frames, defenseBonus rings, tier 4 four shots a ring; slot is the
    # cooldown (12 frames a unit), value the mana it needs and power the mana it takes; level is
    # the bone the hero plays to cast it (Combatant.applyItem).
    {"type": 9, "id": 1200, "name": "四方弹", "icon": 1,
     "id2": 1200, "level": 24, "slot": 4, "attackBonus": 3, "defenseBonus": 2, "kind": 0, "tier": 4,
     "durability": 0, "weight": 3, "rank": 0, "rarity": 0, "power": 5, "value": 5},
    {"type": 9, "id": 1201, "name": "魔弹", "icon": 1,
     "id2": 1201, "level": 0, "slot": 4, "attackBonus": 3, "defenseBonus": 2, "kind": 0, "tier": 4,
     "durability": 0, "weight": 3, "rank": 0, "rarity": 0, "power": 0, "value": 0},

    # The boost of key 3 (kind 10, Pickup): effect bit extra 62 heals amount percent of the max hp
    # every 12 frames for kind * 12 frames; amount is also its mana; cooldown param * 12 frames;
    # "r" + itemId is drawn around the hero meanwhile.
    {"type": 10, "id": 1300, "name": "回春", "icon": 1,
     "itemId": 1300, "amount": 5, "param": 10, "kind": 5, "extra": 62, "extra2": 0},

    # The capture tool of the hero's slot 5 (kind 7, TileObject): `#` catches a monster whose hp
    # is at most row percent of its maximum plus hp, for direction mana; posX: no upgrade.
    {"type": 7, "id": 1400, "name": "捕灵符", "icon": 1,
     "hp": 10, "row": 50, "col": 0, "posX": -1, "direction": 5, "status": 0},
]
