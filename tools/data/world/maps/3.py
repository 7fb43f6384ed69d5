# /map/3.m2 (tools/gen_world.py write_map): the start map; a new game puts the hero on tile
# (10, 10) (MainMenuScreen: new Game(3, 10, 10)). The gate in the top wall, tile (10, 0), is an
# NPC: facing it and pressing 5 runs its script (Game.endTurn), which changes to map 4.
# Around the start: the elder (2) west of it talks (and notes the story for the map page) and
# asks; his first answer sets off the trigger
# (10), whose script plays an event. North-east two chests (3 gives gold and an item; 4 is a paid
# unlock), south the merchant's shop (5), south-west the apothecary (6), who gives quest 1
# (quests.txt) and completes it once the elder has been seen (script variable 31); in the
# north-east corner the smith (7) gives a recipe, its material, a letter, a creature and quest 2.
# East of the start the save point (8) opens the save slots, and the stone below it (9) autosaves.
{
    "name": "起始之地",
    "tiles": [{"sheet": 0, "frames": 1, "w": 24, "h": 24},     # frame 0: floor
              {"sheet": 1, "frames": 1, "w": 24, "h": 24}],    # frame 1: wall
    "legend": {".": 0, "#": 1, "-": None},
    "solid": "#",
    "layers": [
        [
        "##########.#########",
        "#..................#",
        "#..................#",
        "#..................#",
        "#..................#",
        "#..................#",
        "#..................#",
        "#..................#",
        "#............#.....#",
        "#............#.....#",
        "#............#.....#",
        "#............#.....#",
        "#............#.....#",
        "#..................#",
        "#..................#",
        "####################",
        ],
        [
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        "--------------------",
        ],
    ],
    "scripts": {
        # enter script: counts the visits in script variable 20
        -3: {"type": 12, "var": 20, "op": "add", "value": 1},
        # the gate (entity 1): to map 4, tile (1, 6)
        1: {"type": 9, "map": 4, "x": 1, "y": 6},
        # the elder: a visit for quest 1, two lines and a choice; its first answer sets the
        # trigger off (its stat 29), and each answer notes itself in variable 30
        2: {"type": 4, "children": [
            {"type": 16, "on": "quest", "index": 1, "cmp": "==", "value": 1, "children": [
                {"type": 1, "speaker": 2, "text": "是药师让你来的?我知道了,替我谢谢他。"},
                {"type": 12, "var": 31, "op": "set", "value": 1},
            ]},
            {"type": 1, "speaker": 2, "text": "年轻人,你终于醒了。"},
            {"type": 1, "speaker": 2, "text": "最近村子附近不太平,夜里常有怪声。"},
            # the story so far (quest 0): the line the map page replays, and its marker, map 4
            {"type": 66, "op": "accept", "quest": 0, "marker": 4, "children": [
                {"type": 1, "speaker": 2, "text": "怪声是从北边的林间空地传来的。"},
            ]},
            {"type": 2, "children": [
                {"type": 3, "text": "我去看看", "children": [
                    {"type": 1, "speaker": 2, "text": "好,你跟我来,看那边!"},
                    {"type": 12, "var": 30, "op": "set", "value": 1},
                    {"type": 15, "actor": 10, "stat": 29, "value": 1, "op": "set"},
                ]},
                {"type": 3, "text": "改天吧", "children": [
                    {"type": 1, "speaker": 2, "text": "那你多加小心。"},
                    {"type": 12, "var": 30, "op": "set", "value": 2},
                ]},
            ]},
        ]},
        # the chest: gold with its popup (type 38 opens the chest the hero faces), then an item
        3: {"type": 4, "children": [
            {"type": 38, "object": -1, "count": 100},
            {"type": 36, "object": 7, "count": 1},
        ]},
        # the sealed chest: opens only once its unlock is paid (Settings.tryLoad(14))
        4: {"type": 38, "object": 7, "count": 3, "paid": 1},
        # the merchant: a line, then the shop
        5: {"type": 4, "children": [
            {"type": 1, "speaker": 5, "text": "欢迎光临,看看需要些什么?"},
            {"type": 40, "items": [5, 6, 7]},
        ]},
        # the apothecary: quest 1, by its state (2 done, 1 accepted, 0 not yet)
        6: {"type": 4, "children": [
            {"type": 16, "on": "quest", "index": 1, "cmp": "==", "value": 2, "children": [
                {"type": 1, "speaker": 6, "text": "多亏了你,村长的事有着落了。"},
            ]},
            {"type": 16, "on": "quest", "index": 1, "cmp": "==", "value": 1, "children": [
                {"type": 16, "on": "var", "index": 31, "cmp": "==", "value": 1, "children": [
                    {"type": 1, "speaker": 6, "text": "你见过村长了?辛苦了,这是谢礼。"},
                    {"type": 66, "op": "complete", "quest": 1},
                    {"type": 36, "object": -1, "count": 100},
                    {"type": 36, "object": 6, "count": 2},
                ]},
                {"type": 16, "on": "var", "index": 31, "cmp": "==", "value": 0, "children": [
                    {"type": 1, "speaker": 6, "text": "村长就在村子西边,快去吧。"},
                ]},
            ]},
            {"type": 16, "on": "quest", "index": 1, "cmp": "==", "value": 0, "children": [
                {"type": 1, "speaker": 6, "text": "村长好像有事要找人帮忙。"},
                {"type": 1, "speaker": 6, "text": "你能替我去见见他吗?"},
                {"type": 66, "op": "accept", "quest": 1},
            ]},
        ]},
        # the smith: once, a recipe, its material, a letter, a grown slime, the capture tool, and
        # quest 2 (variable 32)
        7: {"type": 4, "children": [
            {"type": 16, "on": "var", "index": 32, "cmp": "==", "value": 1, "children": [
                {"type": 1, "speaker": 7, "text": "史莱姆就在北边的林间空地。"},
            ]},
            {"type": 16, "on": "var", "index": 32, "cmp": "==", "value": 0, "children": [
                {"type": 1, "speaker": 7, "text": "这张图谱和两块灵石送你,拿去做护身符吧。"},
                {"type": 36, "object": 600, "count": 1},
                {"type": 36, "object": 500, "count": 2},
                {"type": 36, "object": 700, "count": 1},
                {"type": 36, "object": 1102, "count": 1},
                {"type": 36, "object": 1400, "count": 1},
                {"type": 1, "speaker": 7, "text": "林间空地的史莱姆越来越多了,帮我消灭三只吧。"},
                {"type": 66, "op": "accept", "quest": 2},
                {"type": 12, "var": 32, "op": "set", "value": 1},
            ]},
        ]},
        # the trigger's event: it first clears its own stat 29, so it plays once; music, the
        # camera to the north, the elder walks up, an emote, the screen shakes, a CG with its
        # text, the elder walks back and the camera returns to the hero
        10: {"type": 4, "children": [
            {"type": 15, "actor": 10, "stat": 29, "value": 0, "op": "set"},
            {"type": 34, "music": 1, "loop": -1},
            {"type": 7, "mode": 0x21, "step": 8, "x": 7, "y": 4},
            {"type": 5, "actor": 2, "dir": 3, "tiles": 3, "facing": 3},
            {"type": 65, "actor": 2, "emote": 0},
            {"type": 57, "idle": 1, "frames": 2, "amplitude": 3},
            {"type": 53, "frames": 12},
            {"type": 58},
            {"type": 62, "text": "夜色中,一道黑影从村口一闪而过……", "image": "cg1"},
            {"type": 5, "actor": 2, "dir": 2, "tiles": 3, "facing": 0},
            {"type": 8, "actor": 0},
        ]},
        # the save point: the save slots; the stone below it: the autosave with its popup
        8: {"type": 70},
        9: {"type": 87},
    },
    "entities": [
        {"kind": 1, "id": 1, "label": "传送点", "x": 10, "y": 0, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r2", "passable": 0, "portrait": -1, "overlay": -1, "index": 0},
        {"kind": 1, "id": 2, "label": "村长", "x": 7, "y": 10, "visible": 1, "enabled": 1,
         "facing": 0, "sprite": "r3", "passable": 0, "portrait": 3, "overlay": -1, "index": 0},
        {"kind": 1, "id": 3, "label": "宝箱", "x": 12, "y": 7, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r4", "passable": 0, "portrait": -1, "overlay": -1, "index": 0},
        {"kind": 1, "id": 4, "label": "宝箱", "x": 11, "y": 8, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r4", "passable": 0, "portrait": -1, "overlay": -1, "index": 0},
        {"kind": 1, "id": 5, "label": "商人", "x": 10, "y": 13, "visible": 1, "enabled": 1,
         "facing": 3, "sprite": "r5", "passable": 0, "portrait": 5, "overlay": -1, "index": 0},
        {"kind": 1, "id": 6, "label": "药师", "x": 6, "y": 12, "visible": 1, "enabled": 1,
         "facing": 0, "sprite": "r6", "passable": 0, "portrait": 6, "overlay": -1, "index": 0},
        {"kind": 1, "id": 8, "label": "存档点", "x": 15, "y": 6, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r8", "passable": 0, "portrait": -1, "overlay": -1, "index": 0},
        {"kind": 1, "id": 9, "label": "自动存档", "x": 15, "y": 9, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r9", "passable": 0, "portrait": -1, "overlay": -1, "index": 0},
        {"kind": 1, "id": 7, "label": "铁匠", "x": 17, "y": 3, "visible": 1, "enabled": 1,
         "facing": 2, "sprite": "r7", "passable": 0, "portrait": 5, "overlay": -1, "index": 0},
        # the trigger of the elder's event: unseen, its script is map script 10
        {"kind": 3, "id": 10, "label": "", "x": 1, "y": 1, "visible": 0, "enabled": 1,
         "facing": 0, "sprite": "", "passable": 1, "portrait": -1, "overlay": -1, "source": 0,
         "template": 0},
    ],
}
