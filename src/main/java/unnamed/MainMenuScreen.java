/*
 * Draws and drives the game's title menu: one highlighted item at a time over a black screen with
 * an optional title image, a gradient band, animated side arrows and the version text. Callers are
 * expected to call show once and then call isDone repeatedly as a frame step: each call takes one
 * key, moves the selection or runs the chosen entry, then redraws and flushes. Chosen entries open
 * modal panels, or start a game whose run call blocks until it ends. hide releases the title image
 * and clears the pending save, and returnToMenu reloads the image and restarts the music when a
 * game returns.
 */
package unnamed;

import game.GameScreen;
import game.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Scene {
    private static String version = "1.0.0";
    private Image backgroundImage;
    private int selectedIndex;
    private int animTick;
    private int menuY;
    private int itemHeight;
    public static SaveData savedGame = null;
    /**
     * Selection order follows this array, so index 0, the first item shown, is text 65 and the
     * last is text 71; isDone picks actions by comparing these strings, not by index.
     */
    private static String[] menuItems = new String[] { TextTable.getText(65), TextTable.getText(64), "QQ游戏中心",
            TextTable.getText(70), TextTable.getText(68), TextTable.getText(69),
            TextTable.getText(71) };

    public MainMenuScreen() {
        super(2);

        backgroundImage = null;
        selectedIndex = 0;
        animTick = 0;
        // Places the menu row at four fifths of the screen height, e.g. 256 on a 320-pixel screen.
        menuY = (GameScreen.screenHeight << 2) / 5;
        itemHeight = GameUtil.fontHeight + 2;
    }

    /**
     * Saves the caller's clip and restores it at the end so later drawing is not limited to this
     * screen's clip rectangle.
     */
    public final void render(Graphics g, int x, int y) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        g.setClip(x, y, GameScreen.screenWidth, GameScreen.screenHeight);
        GameUtil.fillRectColor(g, 0, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, GameScreen.screenCenterX, GameScreen.screenCenterY, Graphics.VCENTER|Graphics.HCENTER);
        }
        // vertical colour gradient behind the selected menu item
        int menuHeight = itemHeight;
        int menuWidth = GameScreen.screenWidth;
        int menuTop = menuY - menuHeight / 2;
        int menuLeft = 0;
        int color1 = 0x120906;
        int color2 = 0x4C0807;
        if (menuHeight != 0) {
            // The per-row colour steps are scaled by 100 so integer division keeps some precision.
            // With menuHeight = 14, deltaR = -5800 / 14 = -414, and on the last row r = 76 + 14 *
            // -414 / 100 = 76 - 57 = 19.
            int deltaR = -5800 / menuHeight;
            int deltaG = 100 / menuHeight;
            int deltaB = -100 / menuHeight;
            int color = color2;
            for(int i = 0; i <= menuHeight; ++i) {
                g.setColor(color);
                g.drawLine(menuLeft, menuTop + i, menuLeft + menuWidth, menuTop + i);
                // Rows stop being recomputed once the colour equals color1; otherwise each row's
                // channels are interpolated from the starting colour and clamped to 0..255.
                if(color != color1) {
                    int r = 76 + i * deltaR / 100;
                    if(r > 255) r = 255;
                    else if(r < 0) r = 0;
                    int gcol = 8 + i * deltaG / 100;
                    if(gcol > 255) gcol = 255;
                    else if(gcol < 0) gcol = 0;
                    int b = 7 + i * deltaB / 100;
                    if(b > 255) b = 255;
                    else if(b < 0) b = 0;
                    color = (r << 16) | (gcol << 8) | b;
                }
            }
        }

        g.setColor(0xFDECC1);
        g.drawString(menuItems[selectedIndex], GameScreen.screenCenterX, menuY - itemHeight / 2, Graphics.TOP|Graphics.HCENTER);
        if (GameResources.fontImage != null) {
            // animTick cycles 0..19, so animTick / 5 pushes the arrows 0 to 3 pixels further out,
            // giving a four-step pulse between 60 and 63 pixels from centre.
            animTick = (animTick + 1) % 20;
            GameUtil.drawImage(g, GameResources.fontImage, 0, GameScreen.screenCenterX - 60 - animTick / 5, menuY, Graphics.HCENTER|Graphics.VCENTER);
            GameUtil.drawImage(g, GameResources.fontImage, 2, GameScreen.screenCenterX + 60 + animTick / 5, menuY, Graphics.HCENTER|Graphics.VCENTER);
        }

        GameUtil.drawOutlinedText(g, 0x1D0709, 0xFFFFFF, "\u00A9 2011 示例公司", GameScreen.screenCenterX, GameScreen.screenHeight, Graphics.BOTTOM|Graphics.HCENTER);
        GameUtil.drawOutlinedText(g, 0, 0xFF0000, version, 0, 0, Graphics.TOP|Graphics.LEFT);
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    public final void show() {
        super.show();
        Settings.load();
        loadTitleImage();
        // Replaces the built-in version with the descriptor's MIDlet-Version, so the default text
        // is only drawn before the first show.
        version = MainMIDlet.instance.getAppProperty("MIDlet-Version");
        MainMIDlet.instance.getAppProperty("MIDlet-Name");

        GameResources.playMusic(0, -1, GameResources.musicVolume);
    }

    public final boolean isDone() {
        boolean exit = false;
        // Only one key is handled per call; key code -6 and key 5 both activate the selected item.
        switch (GameScreen.consumeKey()) {
            case -6:
            case Canvas.KEY_NUM5:
                String action = menuItems[selectedIndex];
                String linkUrl;
                if (action.equals(TextTable.getText(64)))
                {
                    // Starts a new game and runs it synchronously; hide drops the title image
                    // first and returnToMenu restores it and the menu music after run returns.
                    Game game = new Game(3, 10, 10);
                    game.setup(5, (byte)1);
                    game.init();
                    hide();
                    game.run();
                    returnToMenu();
                } else if (action.equals(TextTable.getText(65))) {
                    SaveSlotScreen screen = new SaveSlotScreen(0, TextTable.getText(7));
                    TitledPanel window = new TitledPanel(screen, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight);
                    window.run();
                    // savedGame is null after hide and at start, so a game is loaded only if
                    // something set it while the slot panel was running.
                    if (savedGame != null) {
                        Game game = new Game(1, 1, 1);
                        game.load(savedGame);
                        hide();
                        game.run();
                        returnToMenu();
                    }
                } else if (action.equals(TextTable.getText(71))) {
                    exit = true;
                } else if (action.equals(TextTable.getText(69))) {
                    String content = "山海伏妖录 \nQQ游戏代理发行\n示例公司出品\n© 2011 Examplesoft\n邮箱:\nkefu@studio.example\n电话:\n4000000000\n\n制作群:\n示例工作室\n项目负责:成员甲\n主引擎:成员乙,成员丙\n游戏策划:成员甲\n剧情:成员丁\n程序:成员戊,成员丙\n人物动画:成员己,成员庚\n怪物动画:成员辛,成员庚\n地图制作:成员壬,成员癸\n技能效果:成员子,成员丑\n游戏界面:成员庚\n游戏CG:成员辛\n游戏音乐:成员寅(示例音乐工作室)\n质量监控:成员卯,成员辰\n";
                    MessagePanel panel = new MessagePanel(TextTable.getText(69), content);
                    WidgetHolder h = new WidgetHolder(panel, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight);
                    h.run();
                } else if (action.equals(TextTable.getText(68))) {
                    String content = GameUtil.readTextResource("/help.dat");
                    MessagePanel panel = new MessagePanel(TextTable.getText(68), content);
                    WidgetHolder h = new WidgetHolder(panel, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight);
                    h.run();
                } else if (action.equals(TextTable.getText(70))) {
                    MenuPanel2 panel = new MenuPanel2();
                    WidgetHolder h = new WidgetHolder(panel, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight);
                    h.run();
                } else if (action.equals("QQ游戏中心")) {
                    String team = MainMIDlet.instance.getAppProperty("Team");
                    // Falls back to a fixed series value when the descriptor has no Team property,
                    // so the link always has one.
                    if (team == null)
                    {
                        team = "N73";
                    }
                    linkUrl = "http://g.3g.qq.com/g/s?aid=g_cp_adver&series=" + team;
                    GameUtil.openUrl(linkUrl);
                    // Leaving the menu after opening the link makes isDone report completion.
                    exit = true;
                } else {
                    action.equals("更多游戏");
                }
                break;
            case Canvas.KEY_NUM4:
                // Adding the length before the modulo wraps left from index 0 to 6 instead of
                // giving -1.
                selectedIndex = (selectedIndex - 1 + menuItems.length) % menuItems.length;
                break;
            case Canvas.KEY_NUM6:
                // Wraps right from the last index back to 0: (6 + 1 + 7) % 7 = 0.
                selectedIndex = (selectedIndex + 1 + menuItems.length) % menuItems.length;
                break;
        }
        // Redraws on every call, even with no key, so the arrow animation advances once per frame.
        render(GameScreen.graphics, 0, 0);
        GameScreen.instance.flushGraphics();
        return exit;
    }

    private void returnToMenu() {
        loadTitleImage();
        GameResources.playMusic(0, -1, GameResources.musicVolume);
    }

    private void loadTitleImage()
    {
        backgroundImage = GameUtil.loadImage("/title.png");
    }

    /**
     * Clearing savedGame here makes each load choice start from null, so a leftover save cannot
     * start a game by itself.
     */
    public final void hide() {
        backgroundImage = null;
        savedGame = null;
    }
}
