# /map/1.m2 (tools/gen_world.py write_map): where a game begun by Continue starts again after the
# system menu's restart (MainMenuScreen: new Game(1, 1, 1), so the hero stands on tile (1, 1)).
# The gate in the top wall, tile (5, 0), leads on to the start map 3, tile (10, 10).
{
    "name": "小屋",
    "tiles": [{"sheet": 0, "frames": 1, "w": 24, "h": 24},     # frame 0: floor
              {"sheet": 1, "frames": 1, "w": 24, "h": 24}],    # frame 1: wall
    "legend": {".": 0, "#": 1, "-": None},
    "solid": "#",
    "layers": [
        [
        "#####.####",
        "#........#",
        "#........#",
        "#........#",
        "#........#",
        "#........#",
        "#........#",
        "##########",
        ],
        [
        "----------",
        "----------",
        "----------",
        "----------",
        "----------",
        "----------",
        "----------",
        "----------",
        ],
    ],
    "scripts": {
        # the gate (entity 1): to map 3, tile (10, 10)
        1: {"type": 9, "map": 3, "x": 10, "y": 10},
    },
    "entities": [
        {"kind": 1, "id": 1, "label": "传送点", "x": 5, "y": 0, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r2", "passable": 0, "portrait": -1, "overlay": -1, "index": 0},
    ],
}
