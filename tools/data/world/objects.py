# /ap_i.dat, the object table (tools/gen_world.py). One dict a record: "type" is the record type
# (GameResources.readObject), then the base fields id, name, icon (Item2.readBase), then the
# fields of that type in reading order (gen_world.OBJECT_FIELDS).
[
    # Potions: the "0" key gives 99 of each (game.GameScreen.keyPressed); Game.findItem picks the
    # first item of effect 4 (hp) or 5 (mp) when the hero runs low. Restores stat `effectType` by
    # `percent` of the maximum plus `bonus` (Item.computeEffect).
    {"type": 1, "id": 5, "name": "回血药", "icon": 1,
     "kind": 0, "effectType": 4, "percent": 30, "bonus": 20, "baseValue": 20},
    {"type": 1, "id": 6, "name": "回魔药", "icon": 2,
     "kind": 0, "effectType": 5, "percent": 30, "bonus": 10, "baseValue": 20},

    # The hero's start weapon (template item0, kind 4; PlayerCharacter.recalculate reads it as
    # the weapon: price = attack bonus, range = hit rate, stack = block rate, effect/duration =
    # the z_weapontop/z_weapon frames).
    {"type": 4, "id": 100, "name": "木剑", "icon": 1,
     "id2": 0, "quantity": 10, "price": 5, "effect": 0, "duration": 0, "bonus": 0,
     "range": 5, "cooldown": 0, "element": 1, "stack": 0},

    # The hero's start armour (template item1, kind 5; recalculate: value = defence, damage =
    # evade rate, rank = the z_body frame).
    {"type": 5, "id": 200, "name": "布衣", "icon": 1,
     "itemId": 0, "power": 10, "range": 3, "rank": 0, "speed": 0, "damage": 2,
     "cooldown": 0, "armor": 0},
]
