# /map/32.m2 (tools/gen_world.py write_map): the boss, behind the gate in the right wall of map 4.
# TileMap.readEntities gives map 32 a BattleAi, whose parts are the triggers drawn as r508 (it
# paces the fight), r521 and r511 (its arms) and r530 (its body: the fight ends when its hp is
# gone). The enter script sets stat 29 of r508, which lets the BattleAi act. The gate in the
# left wall, tile (0, 6), leads back to map 4 before its boss gate.
{
    "name": "魔王之间",
    "tiles": [{"sheet": 0, "frames": 1, "w": 24, "h": 24},     # frame 0: floor
              {"sheet": 1, "frames": 1, "w": 24, "h": 24}],    # frame 1: wall
    "legend": {".": 0, "#": 1, "-": None},
    "solid": "#",
    "layers": [
        [
        "############",
        "#..........#",
        "#..........#",
        "#..........#",
        "#..........#",
        "#..........#",
        "...........#",
        "#..........#",
        "#..........#",
        "#..........#",
        "#..........#",
        "############",
        ],
        [
        "------------",
        "------------",
        "------------",
        "------------",
        "------------",
        "------------",
        "------------",
        "------------",
        "------------",
        "------------",
        "------------",
        "------------",
        ],
    ],
    "scripts": {
        # enter script: wakes the boss (stat 29 of r508, entity 10)
        -3: {"type": 15, "actor": 10, "stat": 29, "value": 1, "op": "set"},
        # the gate (entity 1): back to map 4, tile (10, 6)
        1: {"type": 9, "map": 4, "x": 10, "y": 6},
    },
    "entities": [
        {"kind": 1, "id": 1, "label": "传送点", "x": 0, "y": 6, "visible": 1, "enabled": 1,
         "facing": 0, "sprite": "r2", "passable": 0, "portrait": -1, "overlay": -1, "index": 0},
        {"kind": 3, "id": 10, "label": "魔王", "x": 6, "y": 5, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r508", "passable": 0, "portrait": -1, "overlay": -1, "source": 0,
         "template": 1101},
        {"kind": 3, "id": 11, "label": "魔王", "x": 8, "y": 5, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r521", "passable": 0, "portrait": -1, "overlay": -1, "source": 0,
         "template": 1101},
        {"kind": 3, "id": 12, "label": "魔王", "x": 7, "y": 4, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r511", "passable": 0, "portrait": -1, "overlay": -1, "source": 0,
         "template": 1101},
        {"kind": 3, "id": 13, "label": "魔王", "x": 7, "y": 5, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r530", "passable": 0, "portrait": -1, "overlay": -1, "source": 0,
         "template": 1101},
    ],
}
