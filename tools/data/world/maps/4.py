# /map/4.m2 (tools/gen_world.py write_map): the map behind the gate of map 3. Its own gate, in
# the left wall at tile (0, 6), leads back to map 3 below that map's gate. Three slimes
# (objects_combat.py 1100) come back 5 * 12 frames after they fall, once the hero is away; the
# keeper in the top right corner puts a slime in the hero's first free creature slot each time he
# is spoken to; the gate in the right wall, tile (11, 6), leads to the boss (map 32).
{
    "name": "林间空地",
    "tiles": [{"sheet": 0, "frames": 1, "w": 24, "h": 24},     # frame 0: floor
              {"sheet": 1, "frames": 1, "w": 24, "h": 24}],    # frame 1: wall
    "legend": {".": 0, "#": 1, "-": None},
    "solid": "#",
    "layers": [
        [
        "############",
        "#..........#",
        "#..........#",
        "#.....#....#",
        "#.....#....#",
        "#.....#....#",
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
        # enter script: counts the visits in script variable 21
        -3: {"type": 12, "var": 21, "op": "add", "value": 1},
        # the gate (entity 1): back to map 3, tile (10, 1)
        1: {"type": 9, "map": 3, "x": 10, "y": 1},
        # the keeper (entity 2): a slime for a creature slot (ScriptNode type 36, mode 2)
        2: {"type": 36, "object": 1100, "mode": 2, "count": 1},
        # the gate to the boss (entity 3): map 32, tile (1, 6)
        3: {"type": 9, "map": 32, "x": 1, "y": 6},
    },
    "entities": [
        {"kind": 1, "id": 1, "label": "传送点", "x": 0, "y": 6, "visible": 1, "enabled": 1,
         "facing": 0, "sprite": "r2", "passable": 0, "portrait": -1, "overlay": -1, "index": 0},
        {"kind": 1, "id": 2, "label": "精灵使", "x": 10, "y": 1, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r1500", "passable": 0, "portrait": -1, "overlay": -1, "index": 0},
        {"kind": 1, "id": 3, "label": "传送点", "x": 11, "y": 6, "visible": 1, "enabled": 1,
         "facing": 1, "sprite": "r2", "passable": 0, "portrait": -1, "overlay": -1, "index": 0},
        {"kind": 2, "id": 10, "label": "史莱姆", "x": 4, "y": 2, "visible": 1, "enabled": 1,
         "facing": 2, "monster": 1100, "respawn": 5},
        {"kind": 2, "id": 11, "label": "史莱姆", "x": 8, "y": 8, "visible": 1, "enabled": 1,
         "facing": 1, "monster": 1100, "respawn": 5},
        {"kind": 2, "id": 12, "label": "史莱姆", "x": 3, "y": 9, "visible": 1, "enabled": 1,
         "facing": 0, "monster": 1100, "respawn": 5},
    ],
}
