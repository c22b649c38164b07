/*
 * Shows a text panel over a background, with up to two soft buttons along the bottom, and turns
 * key and touch input into scrolling or a switch to another screen. Static factories build the
 * content Paintable and set one mode flag (unlock, premium, mission briefing, final, machine).
 * Every constructor ends in an init overload, which stores the parts and refreshes the shared
 * scroll and button images. onShow queues images for loading and computes textFieldHeight; paint,
 * down and pointerDragged clamp the scroll offset against that height. Pointer handlers store
 * panel-local points in current and p, and paint hit-tests them, so a tap on a button only takes
 * effect during the next paint.
 */
package com.velletra.sr;

import android.util.Log;

public class TextDisplayer extends Disp {
    /**
     * When positive, paint first redraws Map.map beneath the panel. A value of 1 or 2 picks which
     * part of Map.TOUCH_HINT_XY the hint hand is drawn at.
     */
    int tutorial;
    /**
     * Each entry is an x,y pair measured from the top-left of the servers image. paint draws a bug
     * on entries from finalElements to the end, and the last entry gets the big bug.
     */
    public static int[][] SERVERS_POS;
    /**
     * Subtracted twice from a width to get the text wrap width; a 480-pixel background gives 480 -
     * 70 = 410.
     */
    static int X_MARGIN = 35;
    /**
     * Indexed by episode in createMap, which draws maps[episode] as the base of the composition.
     */
    public static Paintable[] maps;
    /**
     * One row per episode, holding flat x,y pairs; level i uses entries 2i and 2i+1. Rows of five
     * pairs allow levels 0 to 4, and the last row has one pair, so only level 0 fits there.
     * Example: episode 1, level 2 marks (65,134) and (117,159) as done and (135,74) as active.
     */
    static int[][] MAP_POINTS = new int[][] {
        {40, 101, 59, 143, 110, 171, 97, 105, 115, 50},
        {65, 134, 117, 159, 135, 74, 188, 150, 211, 46},
        {204, 72, 168, 159, 110, 121, 58, 75, 45, 136},
        {200, 111, 179, 167, 132, 130, 76, 118, 33, 75},
        {-100, -100},
    };
    /**
     * Picture drawn to the left of the text in the smart full-width layout; paint dereferences it
     * there, and onShow fills it with the reboot image when it is still null.
     */
    Paintable leftBg;
    Paintable img;
    /**
     * Set at the end of keyPressed so that the next update does not scroll again for the same held
     * key.
     */
    boolean clicked;

    /**
     * Created for every instance, but onShow queues these three for loading only on the machine
     * screen.
     */
    Paintable servers = Paintable.createFromResMan(RH.servery_png);
    Paintable bugMed = Paintable.createFromResMan(RH.bug_med_png);
    Paintable bugBig = Paintable.createFromResMan(RH.bug_big_png);
     
    Paintable logo;

    /**
     * Screen shown by onExit (right soft or fire); the briefing passes a Map, the final screen a
     * main Menu.
     */
    Disp disp;
    Paintable rightSoft;
    Paintable leftSoft;
    Paintable buttonSmall, buttonBig;

    /**
     * Vertical scroll in pixels. down and pointerDragged clamp it to 0..img height -
     * textFieldHeight; up only clamps at 0.
     */
    int offset;
    /**
     * Panel-local pointer position while a finger is down, null after release. It drives drag
     * scrolling and the highlighted-button image.
     */
    Point current;
    Point press;

    ImageFont f;
    /**
     * textFieldHeight is set in onShow and is both the clip height for img and the visible height
     * used for scrolling.
     */
    int textFieldWidth, textFieldHeight;
    /**
     * Mode flags set by the factories; keyPressed checks briefing, final, unlock and premium in
     * that order before the generic handling.
     */
    boolean isUnlock;
    private boolean isPremiumScreen;
    boolean isMissionBriefing;
    boolean isFinalScreen;
    boolean isMachineScreen;
    Paintable bg;
    /**
     * Release position waiting to be hit-tested in paint; it is set to null once it has triggered
     * a button, so one tap fires at most once.
     */
    Point p;
    /**
     * Index of the first server that still shows a bug on the machine screen.
     */
    int finalElements;

    /**
     * Advanced in update and reset to 0 once it passes blinkT.
     */
    int blinkX = DispManager.getManager().getScreenWidth() * 3 / 5;
    int blinkT;
    Paintable hand = Paintable.createFromResMan(RH.hand_png);

    /**
     * The 5-argument init stores the leftSoft argument in the rightSoft field, so a screen built
     * this way has one button, on the right, and no banner.
     */
    public TextDisplayer(Paintable img, Disp disp, Paintable bg, Paintable leftSoft) {
        super(0);
        isPremiumScreen = false;
        init(img, disp, bg, leftSoft, null);
    }

    public TextDisplayer(Paintable img, Disp disp, Paintable bg, Paintable leftSoft, Paintable banner) {
        super(0);
        isPremiumScreen = false;
        init(img, disp, bg, leftSoft, banner);
    }

    public TextDisplayer(Paintable img, Disp disp, Paintable bg, Paintable leftSoft, Paintable rightSoft, Paintable banner) {
        super(0);
        isPremiumScreen = false;
        init(img, disp, bg, leftSoft, rightSoft, banner);
    }

    /**
     * Builds a full-screen background, wraps t to its width minus both margins, and uses the logos
     * banner as the header.
     */
    public TextDisplayer(String t, Disp disp, Paintable leftSoft) {
        super(0);
        isPremiumScreen = false;
        this.bg = Menu.createBgFullScreen();
        this.textFieldWidth = bg.getWidth() - X_MARGIN * 2;
        init(new Paintable(t, Main.fontNormal, Graphics.HCENTER, textFieldWidth), disp, bg, leftSoft, Paintable.createFromResMan(RH.banner_logos_png));
    }

    public TextDisplayer(String t, Disp disp, Paintable leftSoft, Paintable banner) {
        super(0);
        isPremiumScreen = false;
        this.bg = Menu.createBgFullScreen();
        this.textFieldWidth = bg.getWidth() - X_MARGIN * 2;
        init(new Paintable(t, Main.fontNormal, Graphics.HCENTER, textFieldWidth), disp, bg, leftSoft, banner);
    }

    /**
     * formated chooses a formatted Paintable built from Main.fonts instead of plain text in the
     * normal font; both are wrapped to textFieldWidth.
     */
    public TextDisplayer(String t, Disp disp, Paintable leftSoft, Paintable rightSoft, Paintable banner, boolean formated) {
        super(0);
        isPremiumScreen = false;
        this.bg = Menu.createBgFullScreen();
        this.textFieldWidth = bg.getWidth() - X_MARGIN * 2;
        if (formated) {
            init(Paintable.createFormatedPaintable(t, Main.fonts, null, textFieldWidth, Graphics.HCENTER, false), disp, bg, leftSoft, rightSoft, banner);
        } else {
            init(new Paintable(t, Main.fontNormal, Graphics.HCENTER, textFieldWidth), disp, bg, leftSoft, rightSoft, banner);
        }
    }

    /**
     * The panel always shows UPGRADE_TEXT, with a Back label on the left and an upgrade label in
     * red bold on the right. The premium flag makes keyPressed send right/fire to the in-app
     * payment menu and left to the main menu.
     */
    public static TextDisplayer createPremiumScreen(String text, Disp disp, Paintable leftSoft, Paintable rightSoft, Paintable banner, boolean formated) {
        TextDisplayer td = new TextDisplayer(Text.getText(Text.UPGRADE_TEXT), disp, new Paintable(Text.getText(Text.BACK), Main.fontBold), new Paintable(Text.getText(Text.UPGRADE_TO_PREMIUM), Main.fontBoldRed), banner, formated);
        td.isPremiumScreen = true;
        return td;
    }

    /**
     * The music call is skipped when that track is already current, so reopening the screen does
     * not restart it.
     */
    public static TextDisplayer createUnlock(Paintable bg) {
        if (!DispManager.musicFileName.equals("RebootMidi.ogg")) {
            DispManager.play("RebootMidi.ogg", false);
        }
        Paintable content = Paintable.createCompositionWithAutoResize();
        // Smart layouts wrap to half the screen minus margins, others to the full screen; on an
        // 800-wide smart screen that is 400 - 70 = 330.
        Paintable listText = new Paintable(Text.getText(Text.END_TEXT), Main.fontNormal, Graphics.HCENTER, Main.smart ? DispManager.getManager().getScreenWidth() / 2 - X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - X_MARGIN * 2);
        content.addElement(0, 0, listText);

        Paintable price = new Paintable("300kB", Main.fontBold);
        // Adds the price centered horizontally just below the text, at the composition's current
        // height.
        content.addElement(content.getWidth() / 2, content.getHeight(), price, 80);
        // On smart devices content is the main body and the logos are the banner; otherwise the
        // reboot image is the body and content becomes the banner. The EXIT label goes into
        // rightSoft through the 5-argument init.
        TextDisplayer unlock = new TextDisplayer(Main.smart ? content : Paintable.createFromResMan(RH.reboot_big_png), null, bg, new Paintable(Text.getText(Text.EXIT), Main.fontBold), !Main.smart ? content : Paintable.createFromResMan(RH.banner_logos_png));

        unlock.isUnlock = true;
        // Unlike other 5-argument screens this one also gets a left button; in keyPressed left
        // opens the SMS payment menu and right exits the process.
        unlock.leftSoft = new Paintable(Text.getText(Text.UNLOCK_REGISTER), Main.fontBold);

        return unlock;
    }

    /**
     * Draws completed-level markers for levels 0..level-1 and the active marker at level.
     * maps[episode] must already be set, and level must fit the episode's row in MAP_POINTS.
     */
    public static Paintable createMap(int episode, int level) {
        Paintable p = Paintable.createCompositionWithAutoResize();
        p.addElement(0, 0, maps[episode], 20);
        for (int i = 0; i < level; i++) {
            p.addElement(MAP_POINTS[episode][i * 2], MAP_POINTS[episode][i * 2 + 1], Paintable.createFromResMan(RH.mapka_done_png), 96);
        }
        p.addElement(MAP_POINTS[episode][level * 2], MAP_POINTS[episode][level * 2 + 1], Paintable.createFromResMan(RH.mapka_actuve_png), 96);

        return p;
    }

    /**
     * The Map built here becomes disp, so OK (right soft or fire) shows that Map through onExit,
     * while left soft opens the shop.
     */
    public static TextDisplayer createMissionBriefingScreen(int level, int episode) {
        Map map = new Map(level, episode, false);
        Paintable content = Paintable.createCompositionWithAutoResize();

        // Episode 4, level 0 shows the upper-cased EPISODE5 title instead of a numbered episode
        // line, then the mission name and introduction.
        if (level == 0 && episode == 4) {
            Paintable listText1 = new Paintable(Text.getText(Text.EPISODE5).toUpperCase(), Main.fontBold, 96, Main.smart ? DispManager.getManager().getScreenWidth() / 2 - X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - X_MARGIN * 2);
            content.addElement(0, content.getHeight(), listText1);

            Paintable listText2 = new Paintable(Text.MISSION_NAMES[episode][level], Main.fontBold, 96, content.getWidth());
            // Leaves a gap of two bold-font lines between the episode heading and the mission
            // name.
            content.addElement(0, content.getHeight() + Main.fontBold.getHeight() * 2, listText2);

            Paintable listText = new Paintable(Text.MISSION_INTRODUCTION[episode][level], Main.fontNormal, 96, content.getWidth());
            content.addElement(0, content.getHeight(), listText);
        } else {
            Paintable listText1 = new Paintable(Text.getText(Text.EPISODE) + " " + (episode + 1), Main.fontBold, 96, Main.smart ? DispManager.getManager().getScreenWidth() / 2 - X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - X_MARGIN * 2);
            content.addElement(0, 0, listText1);

            // Relies on the episode title ids being consecutive, starting at Text.EPISODE1.
            Paintable listText2 = new Paintable(Text.getText(episode + Text.EPISODE1), Main.fontBold, 96, content.getWidth());
            content.addElement(0, content.getHeight(), listText2);

            Paintable listText3 = new Paintable(Text.getText(Text.MISSION) + " " + (level + 1), Main.fontBold, 96, content.getWidth());
            content.addElement(0, content.getHeight() + Main.fontBold.getHeight() * 2, listText3);

            Paintable listText4 = new Paintable(Text.MISSION_NAMES[episode][level], Main.fontBold, 96, content.getWidth());
            content.addElement(0, content.getHeight(), listText4);

            Paintable listText5 = new Paintable(Text.MISSION_INTRODUCTION[episode][level], Main.fontNormal, 96, content.getWidth());
            content.addElement(0, content.getHeight(), listText5);
        }

        // The banner is a location picture chosen by episode.
        Paintable logo = Paintable.createFromResMan(Menu.locationFileName[episode]);

        TextDisplayer briefing;

        // OK lands in rightSoft through the 5-argument constructor, and the next lines add SHOP as
        // leftSoft.
        briefing = new TextDisplayer(content, map, Menu.createBgFullScreen(), new Paintable(Text.getText(Text.OK), Main.fontBold), logo);
        briefing.isMissionBriefing = true;
        briefing.leftSoft = new Paintable(Text.getText(Text.SHOP), Main.fontBold);
        // The map picture with level markers replaces the default left picture only in the smart
        // split layout.
        if (Main.smart) {
            briefing.leftBg = createMap(episode, level);
        }

        return briefing;
    }

    /**
     * Lays out a heading, the end image and a closing text in a fixed-size composition. The
     * 4-argument constructor puts OK in rightSoft, which reaches onExit and shows the main menu.
     */
    public static TextDisplayer createFinalScreen() {
        Paintable reb = Paintable.createFromResMan(RH.end_graphic_png);
                      
        // Height is the image plus four bold lines plus 9. With a 200-pixel image and a 20-pixel
        // font: heading at 9, image at 39, closing text at 9 + 200 + 40 = 249, total 289.
        Paintable content = new Paintable(
                reb.getWidth(),
                reb.getHeight() + Main.fontBold.getHeight() * 4 + 9);
        int vSpacing = 9;

            Paintable label = new Paintable(Text.getText(Text.GRATULATIONS), Main.fontBold);
            content.addElement(content.getWidth() / 2, vSpacing, label, 80);

            content.addElement(
                    content.getWidth() / 2,
                    vSpacing + Main.fontBold.getHeight() * 3 / 2,
                    reb, 
                    80);

        // Moves below the image: the image starts 1.5 lines under the heading and the text sits
        // half a line after its bottom.
        vSpacing += reb.getHeight() + Main.fontBold.getHeight() * 2;
            content.addElement(content.getWidth() / 2, vSpacing, new Paintable(Text.getText(Text.YOU_SAVED_PLANET), Main.fontBold, Graphics.HCENTER, Main.smart ? DispManager.getManager().getScreenWidth() / 2 - X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - X_MARGIN * 2), 80);
        
        TextDisplayer finalDisp;

        finalDisp = new TextDisplayer(content, new Menu(Menu.MAIN_MENU), Menu.createBgFullScreen(), new Paintable(Text.getText(Text.OK), Main.fontBold));
        finalDisp.isFinalScreen = true;
        // The music starts when the screen is created, not when it is shown.
        DispManager.play("RebootMidi.ogg", false);
        return finalDisp;
    }

    /**
     * elements is the count of servers already freed; paint draws bugs from that index onward over
     * the servers image.
     */
    public static TextDisplayer createFinalAnimationScreen(int elements, Disp disp) {
        Paintable content = Paintable.createCompositionWithAutoResize();
        Paintable label = new Paintable(Text.getText(Text.FREE_SERVERS_FROM_VIRUSES), Main.fontBold, Graphics.HCENTER, DispManager.getManager().getScreenWidth() - X_MARGIN * 2);
        content.addElement(0, 0, label);

        TextDisplayer finalAnimation = new TextDisplayer(content, disp, Menu.createBgFullScreen(), new Paintable(Text.getText(Text.OK), Main.fontBold), null);
        finalAnimation.isMachineScreen = true;
        finalAnimation.finalElements = elements;

        return finalAnimation;
    }

    /**
     * Width and height come from bg. The single soft label goes into rightSoft, and leftSoft stays
     * as it was.
     */
    private void init(Paintable img, Disp disp, Paintable bg, Paintable leftSoft, Paintable banner) {
        width = bg.getWidth();
        height = bg.getHeight();
        this.f = Main.fontBold;
        this.img = img;
        this.disp = disp;
        this.bg = bg;
        this.rightSoft = leftSoft;
        this.logo = banner;

        // Overwrites Menu's static scroll images, which Menu.paintScroll later draws, so both
        // classes share these.
        Menu.scrollBarTop = Paintable.createFromResMan(RH.scroll_up_png);
        Menu.scrollBarMid = Paintable.createFromResMan(RH.scroll_mid_png);
        Menu.scrollBarBottom = Paintable.createFromResMan(RH.scroll_down_png);
        Menu.scrollSelector = Paintable.createFromResMan(RH.selector_scroll_png);
        buttonSmall = Paintable.createFromResMan(RH.button_unselect_png);
        buttonBig = Paintable.createFromResMan(RH.belka_unselect_png); 
    }

    /**
     * Same as the 5-argument overload, but stores both soft labels in their own fields.
     */
    private void init(Paintable img, Disp disp, Paintable bg, Paintable leftSoft, Paintable rightSoft, Paintable banner) {
        width = bg.getWidth();
        height = bg.getHeight();
        this.f = Main.fontBold;
        this.img = img;
        this.disp = disp;
        this.bg = bg;
        this.rightSoft = rightSoft;
        this.leftSoft = leftSoft;
        this.logo = banner;

        Menu.scrollBarTop = Paintable.createFromResMan(RH.scroll_up_png);
        Menu.scrollBarMid = Paintable.createFromResMan(RH.scroll_mid_png);
        Menu.scrollBarBottom = Paintable.createFromResMan(RH.scroll_down_png);
        Menu.scrollSelector = Paintable.createFromResMan(RH.selector_scroll_png);
        buttonSmall = Paintable.createFromResMan(RH.button_unselect_png);
        buttonBig = Paintable.createFromResMan(RH.belka_unselect_png);      
    }

    public void paint(Graphics g) {
        // Setting bgNeedsRepaint to 2 makes the map redraw its background under the tutorial
        // panel.
        if (tutorial > 0) {
            Map.map.bgNeedsRepaint = 2;
            Map.map.paint(g);
        }

        // sx and sy center a panel narrower or shorter than the screen.
        int sx = (DispManager.getManager().getScreenWidth() - width) / 2;
        int sy = (DispManager.getManager().getScreenHeight() - height) / 2;
        int marginY = 0;
        if (Main.smart) {
            // Smart full-width layout: the background fills the screen, the left picture sits in
            // the left half, and the text column starts at 9/20 of the width with width halved for
            // now. With an 800 background the column starts at 360 and is 400 wide; width is
            // restored after the buttons.
            if (bg.getWidth() == DispManager.getManager().getScreenWidth() && !isFinalScreen && !isMachineScreen) {
                bg.paint(g, 0, 0, 20);

                // The picture's left margin is the larger of the vertical frame width and half the
                // space the picture leaves free in the left half.
                int margin = Math.max(Paintable.createFromResMan(RH.ramka_pion_png).getWidth(), (getWidth() / 2 - leftBg.getWidth()) / 2);
                leftBg.paint(g, margin, getHeight() / 2, 36);

                sx = bg.getWidth() * 9 / 20;
                width = width / 2;
                g.translate(sx, sy);
            } else {
                // Subtracts the current translation so the panel origin becomes an absolute screen
                // position.
                g.translate(sx - g.getTranslateX(), sy - g.getTranslateY());
                bg.paint(g, 0, 0, 20);
            }
        } else {
            g.translate(sx, sy);
            bg.paint(g, 0, 0, 20);
        }
        // Smart full-height backgrounds start the text 5/4 of a horizontal frame height down, and
        // other smart ones 10 pixels down. The next line forces 0 for non-smart devices.
        int vSpacing = !Main.smart ? Main.fontBold.getHeight() : bg.getHeight() == DispManager.getManager().getScreenHeight() ? Paintable.createFromResMan(RH.ramka_poziom_png).getHeight() * 5 / 4 : 10;
        vSpacing = Main.smart ? vSpacing : 0;
        if (isMachineScreen) {
            // The servers image is moved down by 1/20 of its height, and that shift is undone
            // after the bugs are drawn.
            g.translate(0, servers.getHeight() / 20);
            servers.paint(g, getWidth() / 2, getHeight() / 2, 96);
            for (int i = finalElements; i < SERVERS_POS.length; i++) {
                Paintable bug = bugMed;
                if (i == SERVERS_POS.length -1) bug = bugBig;
                // Bugs are placed from the servers image's top-left plus the entry offset, raised
                // by a third of the bug's height.
                bug.paint(g, (getWidth() - servers.getWidth()) / 2 + SERVERS_POS[i][0], (getHeight() - servers.getHeight()) / 2 + SERVERS_POS[i][1] - bug.getHeight() / 3, 80);
            }
            g.translate(0, -servers.getHeight() / 20);
        }

        if (logo != null) {

            // The briefing banner is drawn one logo height lower and reserves twice its height
            // above the text; other banners reserve their height plus half a bold line.
            if (isMissionBriefing) {
                logo.paint(g, width >> 1, marginY + logo.getHeight() + vSpacing, 80);
                vSpacing += logo.getHeight() * 2 + Main.fontBold.getHeight() / 2;
            } else {
                 logo.paint(g, width >> 1, marginY + vSpacing, 80);

                 vSpacing += logo.getHeight() + Main.fontBold.getHeight() / 2;
            }
        }

        // The scroll bar appears only when content is taller than the field. Its x is the smaller
        // of width minus 1.5 selector widths and width minus 10.
        if (img.getHeight() > textFieldHeight) {
            int scrollHeight = img.getHeight() - textFieldHeight;
            Menu.paintScroll(g, Math.min(width - Paintable.createFromResMan(RH.selector_scroll_png).getWidth() * 3 / 2, width - 10), marginY + vSpacing, textFieldHeight, offset, scrollHeight);
        }

        // Clips to the text field and shifts by -offset so only the scrolled window of img shows;
        // the translation is undone before the clip is restored.
        DispManager.saveClip(g);
        g.setClip(0, marginY + vSpacing, getWidth(), textFieldHeight);
            g.translate(0, -offset);    
            img.paint(g, width >> 1, marginY + vSpacing, 80);
            g.translate(0, offset);
        DispManager.loadClip(g);

        // Buttons are drawn in absolute screen coordinates across the full screen width. The one
        // exception is a lone right button on a narrow background, which stays in panel
        // coordinates.
        if (leftSoft != null || rightSoft == null || bg.getWidth() == DispManager.getManager().getScreenWidth()) {
            width = DispManager.getManager().getScreenWidth();   
            g.translate(-g.getTranslateX(), -g.getTranslateY());      
        }

        // The left button spans leftButtonRightBorder - its width up to leftButtonRightBorder; the
        // right one starts at rightButtonLeftBorder.
        int buttonsMargin = 3;
        int leftButtonRightBorder = 0;
        Paintable leftButtonImg = null;
        if (leftSoft != null) {
            leftButtonImg = buttonSmall;
        }
        if (leftButtonImg != null) {
            leftButtonRightBorder = leftButtonImg.getWidth() + buttonsMargin;
        }

        int rightButtonLeftBorder = getWidth();
        Paintable rightButtonImg = null;
        if (rightSoft != null) {
            rightButtonImg = buttonSmall;
        }
        if (rightButtonImg != null) {
            rightButtonLeftBorder = getWidth() - rightButtonImg.getWidth() - buttonsMargin;
        }

        // mY is how far the button bottoms sit above the panel bottom. Non-smart: half a button
        // height minus 10. Smart: 1.5 button heights minus 10 minus the big button height; a
        // 60-pixel button and a 50-pixel big one give 90 - 10 - 50 = 30.
        int mY = 0;
        if (leftButtonImg != null && !Main.smart) {
            mY = leftButtonImg.getHeight() / 2;
        }
        if (rightButtonImg != null && !Main.smart) {
            mY = rightButtonImg.getHeight() / 2;
        }

        Paintable buttonImg = leftButtonImg;
        if (rightButtonImg != null && Main.smart) {
            buttonImg = rightButtonImg;
        }
        
        if (buttonImg != null && Main.smart) {
            mY = buttonImg.getHeight() * 3 / 2;
            // On smart devices both buttons move inward by half a button height.
            leftButtonRightBorder += buttonImg.getHeight() / 2;
            rightButtonLeftBorder -= buttonImg.getHeight() / 2;
        }

        mY -= 10;

        if (Main.smart) {
            mY -= buttonBig.getHeight();
        }

        int d = 2;

        // keep overlapping buttons apart
        if (leftButtonRightBorder > rightButtonLeftBorder) {
            // Example: a left border of 110 and a right border of 90 give oo = 20, so the left
            // border becomes 98 and the right becomes 102, leaving a 4-pixel gap.
            int oo = leftButtonRightBorder - rightButtonLeftBorder;
            leftButtonRightBorder -= (oo / 2 + d);
            rightButtonLeftBorder += (oo / 2 + d);
        }

        int buttonsY = getHeight() - mY;
        int rightMargin;
        int leftMargin;

        // These centers sit 0.4 of a button width in from each edge; a 100-pixel button gives 40
        // and width - 40. They are used only in the smart, non-480 branch.
        if (leftButtonImg != null) {
            leftMargin = leftButtonImg.getWidth() / 2 - leftButtonImg.getWidth() / 10;
            rightMargin = getWidth() - leftButtonImg.getWidth() / 2 + leftButtonImg.getWidth() / 10;
        } else {
            leftMargin = rightButtonImg.getWidth() / 2 - rightButtonImg.getWidth() / 10;
            rightMargin = getWidth() - rightButtonImg.getWidth() / 2 + rightButtonImg.getWidth() / 10;
        }

        // a single right button on a small background is centered
        if (leftButtonImg == null && rightButtonImg != null && bg.getWidth() != DispManager.getManager().getScreenWidth()) {    
            // The button is centered, a release inside it forwards a fixed code to keyPressed, and
            // a finger held inside shows the selected image.
            int x = (getWidth() - rightButtonImg.getWidth()) / 2;

            if (p != null && p.x >= x && p.x < x + rightButtonImg.getWidth() && p.y > buttonsY - rightButtonImg.getHeight()) {
                     keyPressed(345678);
                     p = null;}
            
            if (current != null && current.x >= x && current.x < x + rightButtonImg.getWidth() && current.y > buttonsY - rightButtonImg.getHeight()) {
                Paintable.createFromResMan(RH.button_select_png).paint(g, x, buttonsY, 6);
            } else rightButtonImg.paint(g, x, buttonsY, 6);
            rightSoft.paint(g, rightButtonImg.getWidth() / 2 + x, getHeight() - rightButtonImg.getHeight() / 2 - mY, 96);
        } else {

            // In the split layout, pointer points are stored relative to the text column, so the
            // column offset is added back here for comparing with absolute button positions and
            // taken off again after the buttons.
            if (Main.smart && p != null && bg.getWidth() == DispManager.getManager().getScreenWidth() && !isFinalScreen && !isMachineScreen) {
                p.x += bg.getWidth() * 9 / 20;
            }
            if (Main.smart && current != null && bg.getWidth() == DispManager.getManager().getScreenWidth() && !isFinalScreen && !isMachineScreen) {
                current.x += bg.getWidth() * 9 / 20;
            }

            if (leftButtonImg != null) {

                // A release inside the left button forwards a fixed code to keyPressed, which acts
                // on it as translateKey maps it; clearing p keeps it from firing twice.
                if (p != null && p.x <= leftButtonRightBorder && p.x > leftButtonRightBorder - leftButtonImg.getWidth() && p.y > buttonsY - leftButtonImg.getHeight()) {
                    keyPressed(234567);
                    p = null;
                }
                
                // Smart non-480 devices center the left button at leftMargin; others right-align
                // it to leftButtonRightBorder.
                if (Main.smart && !Main.R_480x) {
                    if (current != null && current.x <= leftButtonRightBorder && current.x > leftButtonRightBorder - leftButtonImg.getWidth() && current.y > buttonsY - leftButtonImg.getHeight()) {
                        Paintable.createFromResMan(RH.button_select_png).paint(g, leftMargin, buttonsY, 66);
                    } else leftButtonImg.paint(g, leftMargin, buttonsY, 66);
                    
                    leftSoft.paint(g, leftMargin, getHeight() - leftButtonImg.getHeight() / 2 - mY + marginY, 96);
                } else {
                    if (current != null && current.x <= leftButtonRightBorder && current.x > leftButtonRightBorder - leftButtonImg.getWidth() && current.y > buttonsY - leftButtonImg.getHeight()) {
                        Paintable.createFromResMan(RH.button_select_png).paint(g, leftButtonRightBorder, buttonsY, 10);
                    } else leftButtonImg.paint(g, leftButtonRightBorder, buttonsY, 10);
                    
                    leftSoft.paint(g, leftButtonRightBorder - leftButtonImg.getWidth() / 2, getHeight() - leftButtonImg.getHeight() / 2 - mY + marginY, 96);
                }
                
            }

            if (rightButtonImg != null) {
                
                if (p != null && p.x >= rightButtonLeftBorder && p.x < rightButtonLeftBorder + rightButtonImg.getWidth() && p.y > buttonsY - rightButtonImg.getHeight()) {
                    keyPressed(345678);
                    p = null;
                }
                
                if (Main.smart && !Main.R_480x) {
                    if (current != null && current.x >= rightButtonLeftBorder && current.x < rightButtonLeftBorder + rightButtonImg.getWidth() && current.y > buttonsY - rightButtonImg.getHeight()) {
                        Paintable.createFromResMan(RH.button_select_png).paint(g, rightMargin, buttonsY, 66);
                    } else rightButtonImg.paint(g, rightMargin, buttonsY, 66);
                    
                    rightSoft.paint(g, rightMargin, getHeight() - rightButtonImg.getHeight() / 2 - mY + marginY, 96);
                } else {
                    if (current != null && current.x >= rightButtonLeftBorder && current.x < rightButtonLeftBorder + rightButtonImg.getWidth() && current.y > buttonsY - rightButtonImg.getHeight()) {
                        Paintable.createFromResMan(RH.button_select_png).paint(g, rightButtonLeftBorder, buttonsY, 6);
                    } else rightButtonImg.paint(g, rightButtonLeftBorder, buttonsY, 6);
                    
                    rightSoft.paint(g, rightButtonImg.getWidth() / 2 + rightButtonLeftBorder, getHeight() - rightButtonImg.getHeight() / 2 - mY + marginY, 96);
                }
            }
            
            if (Main.smart && p != null && bg.getWidth() == DispManager.getManager().getScreenWidth() && !isFinalScreen && !isMachineScreen) {
                p.x -= bg.getWidth() * 9 / 20;
            }
            if (Main.smart && current != null && bg.getWidth() == DispManager.getManager().getScreenWidth() && !isFinalScreen && !isMachineScreen) {
                current.x -= bg.getWidth() * 9 / 20;
            }
        }
        // Restores width, which the split layout or the button section may have changed, so
        // getWidth is right for the next frame and for input.
        width = bg.getWidth();  
        
        // The hint hand is drawn in absolute screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());      

        // Tutorial 1 reads hint positions from index 4 of TOUCH_HINT_XY and tutorial 2 from index
        // 0. hintId is 0 or 1, so only the first two TOUCH_HINT_TIME periods show a hand.
        if (Main.smart && (tutorial) == 1) {
            if (gameTime < Map.TOUCH_HINT_TIME * 2 && DispManager.usesPointer) {
                int hintId = gameTime / Map.TOUCH_HINT_TIME;
                int handTIme = gameTime % Map.TOUCH_HINT_TIME;
                
                int handOffset = 30;
                // During the first third of a period handOffset climbs from 0 to 30 and then
                // holds, so the hand rises 30 pixels and stays. If TOUCH_HINT_TIME is 900,
                // gameTime 150 gives 150 * 30 / 300 = 15.
                if (handTIme < Map.TOUCH_HINT_TIME / 3) {
                    handOffset = (gameTime % (Map.TOUCH_HINT_TIME / 3)) * 30 / (Map.TOUCH_HINT_TIME / 3);
                }

                System.out.println(Map.TOUCH_HINT_XY[hintId * 2 + 4] + " " + Map.TOUCH_HINT_XY[hintId * 2 + 5]);
                hand.paint(g, Map.TOUCH_HINT_XY[hintId * 2 + 4], Map.TOUCH_HINT_XY[hintId * 2 + 4 + 1] + 15 - handOffset + 10, 20);
            }
        }

        if (tutorial == 2) {
            if (gameTime < Map.TOUCH_HINT_TIME * 2 && DispManager.usesPointer) {
                int hintId = gameTime / Map.TOUCH_HINT_TIME;
                int handTIme = gameTime % Map.TOUCH_HINT_TIME;
                
                int handOffset = 30;
                if (handTIme < Map.TOUCH_HINT_TIME / 3) {
                    handOffset = (gameTime % (Map.TOUCH_HINT_TIME / 3)) * 30 / (Map.TOUCH_HINT_TIME / 3);
                }
                hand.paint(g, Map.TOUCH_HINT_XY[hintId * 2], Map.TOUCH_HINT_XY[hintId * 2 + 1] + 15 - handOffset + 10, 20);
            }
        }
        
        
    }

    /**
     * Mode-specific branches return early once they handle a key. The generic part then maps
     * right/fire to onExit, left to the main menu and up/down to scrolling, and marks the key as
     * handled for update.
     */
    public void keyPressed(int key) {
        Log.i(this.getClass().getSimpleName(), "*** TextDisplayer_keyPressed ***");
        Log.i(this.getClass().getSimpleName(), "keyPressed:" + key);
        Log.i(this.getClass().getSimpleName(), "isUnlock:" + isUnlock);
        Log.i(this.getClass().getSimpleName(), "isMissionBriefing:" + isMissionBriefing);
        Log.i(this.getClass().getSimpleName(), "isFinalScreen:" + isFinalScreen);
        Log.i(this.getClass().getSimpleName(), "isMachineScreen:" + isMachineScreen);
        int k = DispManager.translateKey(key);
        // Left soft on a briefing opens the shop instead of the main menu.
        if (isMissionBriefing) {
             Log.i(this.getClass().getSimpleName(), "***[1] TextDisplayer_keyPressed ***");
            if (k == DispManager.MKEY_LEFT_SOFT) {
                 Log.i(this.getClass().getSimpleName(), "***[2] TextDisplayer_keyPressed ***");
                DispManager.fx.play(DispManager.soundMenu, 1, 1, 0, 0, 1);
                new Menu(Menu.SHOP).display();
                return;
            }
        }

        // Left soft on the final screen shows disp directly.
        if (isFinalScreen) {
             Log.i(this.getClass().getSimpleName(), "***[3] TextDisplayer_keyPressed ***");
            if (k == DispManager.MKEY_LEFT_SOFT) {
                Log.i(this.getClass().getSimpleName(), "***[4] TextDisplayer_keyPressed ***");
                DispManager.fx.play(DispManager.soundMenu, 1, 1, 0, 0, 1);
                disp.display();
                return;
            }
        }

        // Left soft opens the SMS payment menu, and right soft ends the process through
        // System.exit.
        if (isUnlock) {
          if (k == DispManager.MKEY_LEFT_SOFT) {
                 Log.i(this.getClass().getSimpleName(), "***[5] TextDisplayer_keyPressed ***");
                 DispManager.fx.play(DispManager.soundMenu, 1, 1, 0, 0, 1);
                 Menu.createSMSPaymentMenu(3).display();
                 return;
            } else if (k == DispManager.MKEY_RIGHT_SOFT) {
                Log.i(this.getClass().getSimpleName(), "***[6] TextDisplayer_keyPressed ***");
                System.exit(0); return;
        }
        }


                // Paiment in APP
                if(isPremiumScreen){
                   // Right or fire opens a payment Menu set to payFor 3 and init(13); left returns
                   // to the main menu.
                   if (k == DispManager.MKEY_RIGHT_SOFT || k == DispManager.MKEY_FIRE) {
                        Log.i(this.getClass().getSimpleName(), "Premium-right - Initialize IN-APP-PURCHASE");
                        DispManager.fx.play(DispManager.soundMenu, 1, 1, 0, 0, 1);
                        Menu paymentScreen = new Menu();
                        paymentScreen.payFor = 3;
                        paymentScreen.init(13);
                        paymentScreen.display();

                        return;
                    } else if (k == DispManager.MKEY_LEFT_SOFT) {
                        Log.i(this.getClass().getSimpleName(), "Premium-left - BACK to menu");
                        DispManager.fx.play(DispManager.soundMenu, 1, 1, 0, 0, 1);
                        Menu mainMenu = new Menu(Menu.MAIN_MENU);
                        mainMenu.display();
                        return;
                    }
                }
                

        // Each branch compares the same k, so at most one of these actions runs per key.
        if (k == DispManager.MKEY_RIGHT_SOFT || k == DispManager.MKEY_FIRE) {
            Log.i(this.getClass().getSimpleName(), "*** [7] TextDisplayer_keyPressed ***");
            DispManager.fx.play(DispManager.soundMenu, 1, 1, 0, 0, 1);
            onExit();
        } 

        if (k == DispManager.MKEY_LEFT_SOFT) {
           Log.i(this.getClass().getSimpleName(), "***[77] TextDisplayer_keyPressed ***");
            DispManager.fx.play(DispManager.soundMenu, 1, 1, 0, 0, 1);
            new Menu(Menu.MAIN_MENU).display();
        }
        
        if (k == DispManager.MKEY_UP || k == DispManager.MKEY_NUM2) {
            Log.i(this.getClass().getSimpleName(), "***[8] TextDisplayer_keyPressed ***");
            up();
        } else if (k == DispManager.MKEY_DOWN || k == DispManager.MKEY_NUM8) {
            Log.i(this.getClass().getSimpleName(), "***[9] TextDisplayer_keyPressed ***");
            down();
        } 
        // Tells update to skip the next repeat of this key, so one press does not scroll twice.
        clicked = true;
    }
    
    /**
     * Does nothing when disp is null, as on the unlock screen.
     */
    public void onExit() {
        if (disp != null) disp.display();
    }

    /**
     * Queues every image the panel may draw, loads them, then sizes the text field to match the
     * background, banner and buttons.
     */
    public void onShow() {
        super.onShow();

        // Uses the reboot image as the default left picture when no factory supplied one.
        if (Main.smart && !isFinalScreen) {
            if (leftBg == null) {
                leftBg = Paintable.addToLoad(RH.reboot_big_png);
            } else {
                leftBg.addToLoad();
            }
        }

        Paintable.addToLoad(RH.button_select_png);
        hand.addToLoad();

        Paintable.addToLoad(img);
        Paintable.addToLoad(logo);
        Paintable.addToLoad(rightSoft);
        Paintable.addToLoad(buttonSmall);
        Paintable.addToLoad(buttonBig);

        Paintable.addToLoad(RH.scroll_up_png);
        Paintable.addToLoad(RH.scroll_mid_png);
        Paintable.addToLoad(RH.scroll_down_png);
        Paintable.addToLoad(RH.selector_scroll_png);

        if (isMachineScreen) {
            servers.addToLoad();
            bugBig.addToLoad();
            bugMed.addToLoad();
        }

        // The flag passed is true only when the current screen is not a Map and no tutorial is
        // running.
        Paintable.loadResources((!(DispManager.getDisp() instanceof Map)) && tutorial <= 0);

        this.textFieldWidth = bg.getWidth() - X_MARGIN * 2;
        // Non-smart: background height minus a bold line, the banner plus 3, 1.5 button heights
        // when a right button exists, and 10. With a 320 background, a 16 font, a 40 banner and a
        // 30 button that is 320 - 16 - 43 - 45 - 10 = 206.
        if (!Main.smart)
            this.textFieldHeight = bg.getHeight() - Main.fontBold.getHeight() - (logo != null ? logo.getHeight() + 3 : 0) - (rightSoft != null ? buttonSmall.getHeight() * 3 / 2 : 0) - 10;
        else {
            // Smart full-height backgrounds reserve 5/4 of a frame height plus 2.5 button heights;
            // others reserve 10 plus 1.5 button heights. The button part applies only when
            // rightSoft is set, and 480 layouts with any button give back one big button height.
            int vSpacing = bg.getHeight() == DispManager.getManager().getScreenHeight() ? Paintable.createFromResMan(RH.ramka_poziom_png).getHeight() * 5 / 4 + (rightSoft != null ? buttonSmall.getHeight() * 5 / 2 : 0) : 10 + (rightSoft != null ? buttonSmall.getHeight() * 3 / 2 : 0);
            if (Main.R_480x && (rightSoft != null || leftSoft != null)) {
            vSpacing = vSpacing - buttonBig.getHeight();
            }
            this.textFieldHeight = bg.getHeight() - vSpacing - (logo != null ? logo.getHeight() + 3 : 0) - 10;
        }
    }

    /**
     * Polls the held key every tick, so holding up or down keeps scrolling, except on the tick
     * right after keyPressed set clicked.
     */
    public void update(int t) {
        super.update(t);

        int k = DispManager.translateKey(DispManager.keyCode);
        if (k != DispManager.MKEY_NONE) {
            if (!clicked) {
                if (k == DispManager.MKEY_UP || k == DispManager.MKEY_NUM2) up(); 
                if (k == DispManager.MKEY_DOWN || k == DispManager.MKEY_NUM8) down();
            } else clicked = false;
        }

        // blinkX advances by width/3000 per time unit, so it crosses the panel width in 3000
        // units. It then resets at blinkT, which is chosen between width + height and width + 1.5
        // × height.
        blinkX += t * getWidth() / 3000;
        if (blinkX > blinkT) {
            blinkT = getWidth() + getHeight() + DispManager.nextRandInt(getHeight() / 2);
            blinkX = 0;
        }
    }

    /**
     * Scrolls up one bold line, stopping at 0.
     */
    public void up() {
        offset = Math.max(0, offset - Main.fontBold.getHeight());
    }

    /**
     * Scrolls down one bold line, stopping at the last full window. The outer max keeps offset at
     * 0 when content is shorter than the field.
     */
    public void down() {
        offset = Math.max(0, Math.min(img.getHeight() - textFieldHeight, offset + Main.fontBold.getHeight()));
    }

    /**
     * With no buttons, any touch counts as keyPressed(0). Coordinates are then made panel-local,
     * and column-relative in the split layout, to match what paint compares them with.
     */
    public void pointerPressed(int x, int y) {
        
        if (leftSoft == null && rightSoft == null) {
            keyPressed(0);
        }

        x = x - (DispManager.getManager().getScreenWidth() - this.getWidth()) / 2;
        y = y - (DispManager.getManager().getScreenHeight() - this.getHeight()) / 2;

        if (Main.smart && bg.getWidth() == DispManager.getManager().getScreenWidth() && !isFinalScreen && !isMachineScreen) {
            x -= bg.getWidth() * 9 / 20;
        }

        super.pointerPressed(x, y);
        // Starting current here makes paint highlight the button under the finger and gives
        // pointerDragged its first reference point.
        press = new Point(x, y);
        current = new Point(x, y);
    }

    public void pointerReleased(int x, int y) {
        x = x - (DispManager.getManager().getScreenWidth() - this.getWidth()) / 2;
        y = y - (DispManager.getManager().getScreenHeight() - this.getHeight()) / 2;
        
        if (Main.smart && bg.getWidth() == DispManager.getManager().getScreenWidth() && !isFinalScreen && !isMachineScreen) {
            x -= bg.getWidth() * 9 / 20;
        }

        super.pointerReleased(x, y);
        // Clearing current ends the highlight and drag scrolling; p waits for paint to test it
        // against the buttons.
        current = null;
        p = new Point(x, y);
    }

    /**
     * Converts to the same panel-local coordinates as pointerPressed before scrolling.
     */
    public void pointerDragged(int x, int y) {
        x = x - (DispManager.getManager().getScreenWidth() - this.getWidth()) / 2;
        y = y - (DispManager.getManager().getScreenHeight() - this.getHeight()) / 2;

        if (Main.smart && bg.getWidth() == DispManager.getManager().getScreenWidth() && !isFinalScreen && !isMachineScreen) {
            x -= bg.getWidth() * 9 / 20;
        }

        super.pointerDragged(x, y);

        if (current != null) {
            // Scrolling follows the finger: dragging up 20 pixels raises offset by 20, within the
            // same limits as down. current is then updated so the next move is measured from here.
            offset -= y - current.y;
            offset = Math.max(0, Math.min(img.getHeight() - textFieldHeight, offset));
            current.y = y;
            current.x = x;
        }
    }
}
