# /map/4.m2 (tools/gen_world.py write_map): the map behind the gate of map 3. Its own gate, in
# the left wall at tile (0, 6), leads back to map 3 below that map's gate.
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
    },
    "entities": [
        {"kind": 1, "id": 1, "label": "传送点", "x": 0, "y": 6, "visible": 1, "enabled": 1,
         "facing": 0, "sprite": "r2", "passable": 0, "portrait": -1, "overlay": -1, "index": 0},
    ],
}
