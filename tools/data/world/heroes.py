# /ap_c.dat, the hero templates (tools/gen_world.py, PlayerCharacter.readTemplate). A new game
# takes the first. sprite: /sprite/<sprite>.ani; level, expToNext and hp..int are bytes;
# speed = pixels a step (stat 24); foodRate = the stat points each level brings (stat 3, spent on
# the status page); item0 = the start weapon (a kind-4 object), item1 = the start armour (kind 5),
# item2 = a third start item or -1.
[
    {"name": "主角", "sprite": "r1", "level": 1, "expToNext": 20, "foodRate": 3,
     "hp": 60, "mp": 30, "speed": 4, "str": 5, "agi": 5, "int": 5,
     "item0": 100, "item1": 200, "item2": -1},
]
