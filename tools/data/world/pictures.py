# /ap_pic.dat, the collection (tools/gen_world.py, GameResources.loadPictures, ObjectState.load).
# One dict an entry: id, the object whose first arrival in the bag marks it seen (Game.addItem
# notes it in listKeys); kind, its page (MenuScreen: 4 weapons, 5 armour, 11 monsters); level, its
# icon (sheet 114 for kinds 4 and 5, 115 for 11); name and description; row, the figure ItemPicker
# shows beside image 31, col the type (images 23-26); the preview: kinds 4 and 5 dress the "rpic"
# sprite (direction and status: weapon frames; kind 5: direction the body frame), kind 11 plays
# sprite "r" + posX. recipe (a, b, cost): kinds 4 and 5 are crafting recipes (CombineScreen: the
# weapon or armour a, a creature of StageInfo level b, cost gems and posY gold) and kind 11 fusions
# (unnamed.GameScreen: two creatures of levels a and b, a != b, cost gems); type is what it makes.
[
    {"id": 100, "type": 100, "posX": 0, "posY": 0, "direction": 0, "status": 0, "level": 1,
     "kind": 4, "row": 5, "col": 0, "name": "木剑", "description": "新手用的木剑。"},
    {"id": 300, "type": 301, "posX": 0, "posY": 100, "direction": 0, "status": 0, "level": 2,
     "kind": 4, "row": 10, "col": 0, "name": "铁剑", "description": "铁剑加一只史莱姆,炼成灵剑。",
     "recipe": (300, 0, 1)},
    {"id": 301, "type": 301, "posX": 0, "posY": 0, "direction": 0, "status": 0, "level": 3,
     "kind": 4, "row": 20, "col": 1, "name": "灵剑", "description": "附有灵力的剑。"},
    {"id": 200, "type": 200, "posX": 0, "posY": 0, "direction": 0, "status": 0, "level": 1,
     "kind": 5, "row": 3, "col": 0, "name": "布衣", "description": "普通的布衣。"},
    {"id": 400, "type": 400, "posX": 0, "posY": 0, "direction": 0, "status": 0, "level": 2,
     "kind": 5, "row": 8, "col": 0, "name": "皮甲", "description": "结实的皮甲。"},
    {"id": 1100, "type": 1103, "posX": 1100, "posY": 0, "direction": 0, "status": 0, "level": 1,
     "kind": 11, "row": 1, "col": 2, "name": "史莱姆", "description": "史莱姆和大史莱姆可以合成史莱姆王。",
     "recipe": (0, 1, 1)},
    {"id": 1101, "type": 1101, "posX": 702, "posY": 0, "direction": 0, "status": 0, "level": 3,
     "kind": 11, "row": 9, "col": 3, "name": "魔王", "description": "林中的魔王。"},
    {"id": 1102, "type": 1102, "posX": 1100, "posY": 0, "direction": 0, "status": 0, "level": 2,
     "kind": 11, "row": 2, "col": 2, "name": "大史莱姆", "description": "长大的史莱姆。"},
    {"id": 1103, "type": 1103, "posX": 1100, "posY": 0, "direction": 0, "status": 0, "level": 4,
     "kind": 11, "row": 3, "col": 2, "name": "史莱姆王", "description": "史莱姆之王。"},
]
