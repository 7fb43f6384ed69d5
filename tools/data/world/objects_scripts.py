# Objects of the map scripts (tools/gen_world.py merges every objects*.py; fields as in objects.py).
[
    # Found in the chest of map 3 and sold by its merchant (script 40): restores 60% of the hp
    # and 50 more; the shop's price is baseValue (Item.getMaxStack), it buys back at half.
    {"type": 1, "id": 7, "name": "大回血药", "icon": 3,
     "kind": 0, "effectType": 4, "percent": 60, "bonus": 50, "baseValue": 60},
]
