/*
 * Builds, draws and drives the game's menu screens from one class whose behaviour is chosen by the
 * integer type field. init(int) builds the header, labels and row Paintables for a type, and
 * onShow queues and loads images, fixes sizes and picks the music. paint lays out and scrolls the
 * rows, hit-tests pointer input and calls onChoose, and onChoose acts on a chosen row index or a
 * negated key constant. Key, pointer and update callbacks move pos, offset and the pointer fields
 * or call onChoose directly. Text input goes out as a Message to the Main handler and returns
 * through onClick, while purchases use a background thread that polls flags set by the purchase
 * callbacks.
 */
package com.velletra.sr;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.velletra.sr.payment.Consts;

import java.util.Vector;

/**
 * Runnable is the body of the background sender thread started from onChoose, sendSMS and
 * startParchaseRequestProgress. OnClickListener receives the click from the text entry views read
 * in onClick. The type ids MAIN_MENU..SKYCASH_PAY_SCREEN and the separate group SHOP, PAUSE,
 * PAUSE_OPTIONS share one numbering space in the type field. A new screen type therefore needs a
 * value that neither group uses.
 */
public class Menu extends Disp implements Runnable, View.OnClickListener
{
    private static final String TAG = Menu.class.getSimpleName();

    public static final int locationFileName[] = { RH.europa_png, RH.russia_png, RH.china_png, RH.usa_png, RH.final_banner_png };
    /**
     * Screen type ids stored in type. Every switch in init and onChoose, and the type checks in
     * onShow, paint and up/down, key on these values.
     */
    public static final int MAIN_MENU = 0;
    public static final int OPTIONS = 1;
    public static final int REFER_A_FRIEND = 7;
    public static final int SMS_SEND = 8;
    public static final int SEND_RESULT = 9;
    public static final int AFTER_MISSION = 10;
    public static final int LOAD_GAME = 11;
    public static final int SAVE_GAME = 12;
    public static final int PAYMENT_SCREEN = 13;
    public static final int CHANGE_COUNTRY = 14;
    public static final int CHOOSE_PAYMENT_METHOD = 15;
    public static final int PAYPAL_PAYMENT = 16;
    public static final int LOST = 17;
    public static final int SKYCASH_PAY_SCREEN = 18;

    /**
     * POPUP_COLOR fills the inner rect of createFrameBg. SHOP_COLOR fills the selected shop row in
     * paint, and CONTOUR_COLOR is the outline of the framed box; these are 24-bit RGB values.
     */
    public static final int POPUP_COLOR = 0;
    public static final int SHOP = 3;
    public static final int PAUSE = 5;
    public static final int PAUSE_OPTIONS = 6;

    public static final int CASH_BUY_POS = 3;
    public static final int SHOP_COLOR = 0x892EE4;
    public static final int CONTOUR_COLOR = 0x0ADDEF;
    public static final int EQUIPMENT_CONTOUR_COLOR = 128;
    public static final int EQUIPMENT_POPUP_COLOR = 0;
    /**
     * Inertia decay per second for dragMove in update. Each frame subtracts
     * time*DRAG_FRICTION/1000, so a 50 ms frame removes 6 units.
     */
    public static final int DRAG_FRICTION = 120;
    /**
     * Background thread running run(). A new one is created for each send or purchase, and run
     * sets the field back to null when it ends.
     */
    Thread sender;

    public static final int HELP_VDELAY = 3;
    public static final int LOGO_VDELAY = 10;
    public static final int LINES_VDELAY = 12;
    public static final int BUTTON_VDELAY = 12;

    /**
     * bgType values. BG_NORMAL makes init use the shared full-screen tiled background, and
     * BG_SMALL makes it use a framed box of the menu's own width and height. Any other value, such
     * as the -1 of the pause types, leaves bg to be set in onShow.
     */
    public static final int BG_NORMAL = 1;
    public static final int BG_SMALL = 2;

    /**
     * Input kinds passed to displayTextBox, which puts them into the message bundle under "type".
     */
    public static final int TEXT_ANY = 0;
    public static final int TEXT_NUMERIC = 1;
    public static final int TEXT_EMAIL = 2;
    public static final int TEXT_PASSWORD = 3;
    public static final int TEXT_PHONE = 4;

    /**
     * Builds the shared full-screen background once and caches it in the static bgImage, so every
     * later call and every menu gets the same Paintable. The bitmap is filled black, the
     * background tile is stacked down the left edge, and the mirrored tile is stacked down the
     * right edge. Each loop count is a ceiling division: a 480 px screen and a 100 px tile give
     * (100+479)/100 = 5 tiles, and the last tile is cut off by the bitmap edge.
     */
    public static Paintable createBgFullScreen()
    {
        Log.i(Menu.class.getSimpleName(), "createBgFullScreen");
        if (bgImage == null)
        {
            int width = DispManager.getManager().getScreenWidth();
            int height = DispManager.getManager().getScreenHeight();
            Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Graphics g = new Graphics(bg);
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
            Paintable repeat = Paintable.createFromResMan(RH.background_tile_png);
            Paintable.addToLoad(repeat);
            // The tile is queued and loaded here, before its height is used as the loop divisor
            // below.
            Paintable.loadResources(false);
            repeat.setMirror(false);
            for (int i = 0; i < (repeat.getHeight() + height - 1) / repeat.getHeight(); i++)
                repeat.paint(g, 0, repeat.getHeight() * i, 20);
            repeat.setMirror(true);
            for (int i = 0; i < (repeat.getHeight() + height - 1) / repeat.getHeight(); i++)
                repeat.paint(g, width, repeat.getHeight() * i, 24);
            bgImage = new Paintable(bg);
            return bgImage;
        }
        else
            return bgImage;
    }

    /**
     * Only payFor is preset. It is carried into the SkyCash or SMS payment screen that onChoose
     * opens for this type.
     */
    public static Menu createChoosePaymentMethod(int payFor)
    {
        Log.i(Menu.class.getSimpleName(), "createChoosePaymentMethod");
        Menu menu = new Menu();
        menu.payFor = payFor;
        menu.init(CHOOSE_PAYMENT_METHOD);
        return menu;
    }

    /**
     * payFor must be set before init, because the PAYMENT_SCREEN case picks the amount line and
     * the cost column of Text.GOOGLE_CHECOUT_COSTS from it. For example, PAYMENT_CASH2 shows "
     * 1500 kB ".
     */
    public static Menu createSMSPaymentMenu(int payFor)
    {
        Log.i(Menu.class.getSimpleName(), "createSMSPaymentMenu");
        Menu menu = new Menu();
        menu.payFor = payFor;
        menu.init(PAYMENT_SCREEN);
        return menu;
    }

    /**
     * Fills in1 and in2 from the user and password stored in Saver. prev is given explicitly, so
     * onShow keeps it instead of taking the currently displayed screen.
     */
    public static Menu createSkyCashPaymentMenu(int payFor, Bitmap captcha, Disp prev)
    {
        Log.i(Menu.class.getSimpleName(), "createSkyCashPaymentMenu");
        Menu menu = new Menu();
        menu.payFor = payFor;
        menu.captcha = captcha;
        menu.prev = prev;
        menu.in1 = Saver.skyCashUser;
        menu.in2 = Saver.skyCashPassword;
        menu.init(SKYCASH_PAY_SCREEN);
        return menu;
    }

    /**
     * Two stacked rounded rects give a 2 px outline: the outer one uses CONTOUR_COLOR, and the
     * inner one uses POPUP_COLOR inset by 2 px on every side. A 100×50 frame, for example, gets a
     * 96×46 inner fill at (2,2).
     */
    public static Paintable createFrameBg(int width, int height)
    {
        Log.i(Menu.class.getSimpleName(), "createFrameBg width: " + width + " | height: " + height);
        Paintable bg = new Paintable(width, height);
        bg.addElement(0, 0, Paintable.createFilledRoundRect(width, height, CONTOUR_COLOR, 5));
        bg.addElement(2, 2, Paintable.createFilledRoundRect(width - 4, height - 4, POPUP_COLOR, 5));
        return bg;
    }

    /**
     * These fields are set before init because the AFTER_MISSION case wraps header into its panel.
     * It also uses episode*5+level to find the weapons and perks unlocked by the finished level.
     * time and cash are kept for the SEND_RESULT screen this menu can open.
     */
    public static Menu createAfterMissionMenu(Paintable p, int level, int episode, int time, int cash)
    {
        Log.i(Menu.class.getSimpleName(), "createAfterMissionMenu");
        Menu menu = new Menu();
        menu.level = level;
        menu.episode = episode;
        menu.header = p;
        menu.time = time;
        menu.cash = cash;
        menu.init(AFTER_MISSION);
        return menu;
    }

    /**
     * in1 keeps the number, so that the SEND soft key of a failure screen can retry sendSMS with
     * it. smsSend chooses both the success or failure text and whether a SEND soft key is shown at
     * all.
     */
    public static Menu createAfterSMSMenu(boolean succes, String number)
    {
        Log.i(Menu.class.getSimpleName(), "createAfterSMSMenu");
        Menu menu = new Menu();
        menu.in1 = number;
        menu.smsSend = succes;
        menu.init(SMS_SEND);
        return menu;
    }

    /**
     * accept is created here because the SEND_RESULT case in init does not create it. onChoose
     * later swaps this same Paintable into and out of child 2 of the accept row, and the identity
     * comparison against it is how the mark is detected.
     */
    public static Menu createSendResult(int level, int episode, int time, int cash)
    {
        Log.i(Menu.class.getSimpleName(), "createSendResult");
        Menu menu = new Menu();
        menu.level = level;
        menu.episode = episode;
        menu.time = time;
        menu.cash = cash;
        menu.accept = Paintable.createFromResMan(RH.accept_png);
        menu.init(SEND_RESULT);
        return menu;
    }

    /**
     * Draws a tiled frame around a rectangle. The border tile's width is used both as the side
     * thickness and as the top/bottom height, so the side strips are clipped to the span between
     * the corners and each corner is clipped to its own tw×th cell. The shared tiles are mirrored
     * for the right side and set back to unmirrored straight after each use. The caller's clip is
     * saved before drawing and restored at the end.
     */
    public static final void drawBorder(Graphics g, int x, int y, int width, int height, Paintable corner, Paintable cornerFlipped, Paintable border, Paintable borderTop, Paintable borderBottom)
    {
        DispManager.saveClip(g);
        // With a 12 px border on a 100 px high frame, bh = 100 - 24 = 76 px remains for the side
        // strips; bw is derived the same way from the width.
        int th = border.getWidth(), tw = th, bh = height - th * 2, bw;
        g.setClip(x, y + th, width, bh);
        int i;
        for (i = 0; i < (border.getHeight() + bh - 1) / border.getHeight(); i++)
            border.paint(g, x, y + th + border.getHeight() * i, 20);
        border.setMirror(true);
        for (i = 0; i < (border.getHeight() + bh - 1) / border.getHeight(); i++)
            border.paint(g, x + width, y + th + border.getHeight() * i, 24);
        border.setMirror(false);
        bw = width - tw * 2;
        g.setClip(x + tw, y, bw, height);
        for (i = 0; i < (borderTop.getWidth() + bw - 1) / borderTop.getWidth(); i++)
            borderTop.paint(g, x + tw + borderTop.getWidth() * i, y, 20);
        for (i = 0; i < (borderBottom.getWidth() + bw - 1) / borderBottom.getWidth(); i++)
            borderBottom.paint(g, x + tw + borderBottom.getWidth() * i, y + height, 6);
        g.setClip(x, y, tw, th);
        corner.paint(g, x, y, 20);
        corner.setMirror(true);
        g.setClip(x + width - tw, y, tw, th);
        corner.paint(g, x + width, y, 24);
        corner.setMirror(false);
        g.setClip(x, y + height - th, tw, th);
        cornerFlipped.paint(g, x, y + height, 6);
        cornerFlipped.setMirror(true);
        g.setClip(x + width - tw, y + height - th, tw, th);
        cornerFlipped.paint(g, x + width, y + height - 1, 10);
        cornerFlipped.setMirror(false);
        DispManager.loadClip(g);
    }

    /**
     * payFor values. The three cash packs match shop rows 0..2, because onChoose passes the row
     * index as payFor. They also index the second dimension of Text.GOOGLE_CHECOUT_COSTS and
     * Text.SMS_CODES.
     */
    public static final int
            PAYMENT_CASH1 = 0,
            PAYMENT_CASH2 = 1,
            PAYMENT_CASH3 = 2,
            PAYMENT_UNLOCK = 3;

    /**
     * button and buttonSelected are painted behind unselected and selected rows, and buttonSmall
     * behind the soft key captions. buttonBig only supplies sizes for layout and hit tests.
     * element holds one Paintable per row, parallel to label.
     */
    Paintable button, buttonSelected, buttonSmall, lock, buttonBig, bg,
            arrow, accept, rightSoft, leftSoft, element[];
    Paintable header;
    /**
     * These fields are static and are reassigned by every init, so all menus paint with the latest
     * copies. The static paintScroll reads them directly, and bgImage is the cache of
     * createBgFullScreen.
     */
    static Paintable scrollBarTop, scrollBarMid, scrollBarBottom, scrollSelector, bgImage;
    /**
     * Row labels, parallel to element. Labels starting with "skip" mark non-selectable panels, and
     * labels starting with "sskip" mark shop section headers, which up and down step over in
     * pairs. Because "sskip" does not start with "skip", the two prefixes are always tested
     * separately. Other labels are matched by prefix against Text strings in onChoose.
     */
    String label[];
    private Paintable gameLogo, gameLogoSmall;
    /**
     * Describes the finished mission for the AFTER_MISSION and SEND_RESULT screens. time is turned
     * into text by DispManager.timeToString.
     */
    int episode, level, time;
    int cash;
    int payFor;
    boolean smsSend;
    /**
     * pos is the selected row, num the number of rows paint draws, and offset the vertical scroll
     * in pixels. cursor and cursorPos are the scroll probe position and the row under it. up and
     * down advance them when a row is taller than the visible list height th.
     */
    int pos, num, offset, cursor, cursorPos;
    int type;
    int bgType;
    /**
     * The screen to return to. onShow fills it with the displayed Disp when it is still null.
     * Several branches cast it to Menu, which only holds when this menu was opened from another
     * Menu.
     */
    Disp prev;
    /**
     * Height of the tallest row not labelled "skip", recomputed in onShow. up and down cap their
     * scroll step at this value.
     */
    int maxStep = 0;
    /**
     * Static target and text for the sender thread. sendSMS and the REFER_A_FRIEND branch write
     * them.
     */
    static String address, message;
    static int port = 7500;
    Bitmap captcha;
    boolean justShowed = false;
    /**
     * Static, so while any menu's sender thread runs, keyPressed of every menu returns at once.
     * During that time paint draws only the header and an animated sending text.
     */
    static boolean isSending = false;
    private static final String[] SKY_CASH_NUMBER = { "320092", "320185", "320277", "320461", "320461" };
    /**
     * Text field values. They hold the nick and email for SEND_RESULT, the number for
     * REFER_A_FRIEND, SMS_SEND and PAYPAL_PAYMENT, and the user, password and captcha for
     * SKYCASH_PAY_SCREEN. onClick writes them, and displayTextBox reads them back as the initial
     * text.
     */
    String in1 = "", in2 = "", in3 = "";
    /**
     * Display order of the shop rows: weaponIndexes[i] is the weapon in the i-th weapon row and
     * perkIndexes[i] the perk in the i-th perk row. basicWeapons and defencePerks count the rows
     * before the second header of each group. refreshShop, onChoose and paint all skip that header
     * position with the same t-- step, so the three must change together.
     */
    int basicWeapons = 4, weaponIndexes[] = { 0, 1, 2, 3, 9, 5, 6, 7, 8, 4, 10 }, defencePerks = 8,
            perkIndexes[] = { 4, 5, 0, 1, 14, 9, 10, 6, 2, 3, 11, 12, 7, 8, 15, 13 };

    /**
     * Leaves the menu without a type. The static factories set the fields that init reads and then
     * call init themselves.
     */
    public Menu()
    {
        super(1);
    }

    /**
     * Builds the screen for type at once; it is used for types that need no fields set beforehand.
     */
    public Menu(int type)
    {
        super(1);
        init(type);
    }

    /**
     * Vertical gap between rows, added in getElementY and paint. refreshShop sets it to 0, so shop
     * rows touch each other.
     */
    int hmargin = Main.smart ? 7 : 2;

    /**
     * Prepares the menu each time it is shown. It resets the chapter for the main menu, fixes
     * prev, starts or stops music, moves pos off leading skip rows, loads images, sizes the pause
     * screens and computes maxStep. Errors inside the try are passed to DispManager.reportError
     * instead of being thrown. The send-result texts and option captions after the try are
     * refreshed even when it failed.
     */
    public void onShow()
    {
        Log.i(Menu.class.getSimpleName(), "onShow");
        if (type == MAIN_MENU)
        {
            episode = -1;
            level = -1;
        }
        try
        {
            super.onShow();
            justShowed = true;
            if (type == AFTER_MISSION)
                Map.map = null;

            // prev takes whatever DispManager.getDisp returns at this point, unless a factory
            // already set it. AFTER_MISSION and MAIN_MENU leave it null.
            if (prev == null && type != AFTER_MISSION && type != MAIN_MENU)
                prev = DispManager.getDisp();

            // The shop starts the menu track only if a different file is playing. Other
            // full-screen menus except AFTER_MISSION restart it unconditionally.
            if (type == SHOP)
            {
                if (!DispManager.musicFileName.equals("RebootMidi.ogg"))
                    DispManager.play("RebootMidi.ogg", false);
            }
            else
                if (bgType == BG_NORMAL && type != AFTER_MISSION)
                    DispManager.play("RebootMidi.ogg", false);

            if (type == PAUSE || type == PAUSE_OPTIONS)
                DispManager.stopMusic();

            // Advances pos past rows labelled "skip" or "sskip", wrapping with the modulo. For
            // example, the AFTER_MISSION labels {"skip", SAVE_GAME, ATLANTIS_MACHINE} move pos
            // from 0 to 1.
            while (label.length > 0 && label[pos] != null && (label[pos].startsWith("skip") || label[pos].startsWith("sskip")))
                pos = (pos + 1) % label.length;

            // On Main.smart layouts paint draws leftBg on the screen's left side. It is the shop
            // artwork for SHOP, the image from TextDisplayer.createMap for Saver's episode and
            // level after a mission, and a large logo otherwise. The pause screens have none.
            if (Main.smart)
            {
                if (type == SHOP)
                {
                    leftBg = Paintable.addToLoad(RH.sklep_grafika_png);
                    Log.i(getClass().getSimpleName(), "leftBg->"+leftBg);                    
                    Paintable.addToLoad(RH.button_sklep_png);
                    Paintable.addToLoad(RH.btn_minus_sel_png);
                    Paintable.addToLoad(RH.btn_minus_uns_png);
                    Paintable.addToLoad(RH.btn_plus_sel_png);
                    Paintable.addToLoad(RH.btn_plus_uns_png);
                }
                else
                    if (type == PAUSE || type == PAUSE_OPTIONS)
                    {
                        leftBg = null;
                    }
                    else
                    {
                        if (type == AFTER_MISSION)
                            leftBg = TextDisplayer.createMap(Saver.episode, Saver.level).addToLoad();
                        else
                            leftBg = Paintable.addToLoad(RH.reboot_big_png);
                    }
            }

            Paintable.addToLoad(RH.button_select_png);
            if (!Main.smart)
            {
                Paintable.addToLoad(RH.arro_sel_small_png);
                Paintable.addToLoad(RH.arro_uns_small_png);
            }

            Paintable.addToLoad(button);
            Paintable.addToLoad(buttonSelected);
            // Full menus queue every image they may paint and load them in one loadResources call.
            if (type != PAUSE && type != PAUSE_OPTIONS)
            {
                Paintable.addToLoad(buttonSmall);
                Paintable.addToLoad(RH.input_field_png);
                Paintable.addToLoad(accept);
                Paintable.addToLoad(leftSoft);
                Paintable.addToLoad(rightSoft);
                Paintable.addToLoad(header);
                for (int i = 0; i < element.length; i++)
                    Paintable.addToLoad(element[i]);
                Paintable.addToLoad(arrow);
                Paintable.addToLoad(lock);
                Paintable.addToLoad(scrollBarTop);
                Paintable.addToLoad(scrollBarMid);
                Paintable.addToLoad(scrollBarBottom);
                Paintable.addToLoad(scrollSelector);
                Paintable.addToLoad(RH.EXTRAS_png);

                Paintable.addToLoad(RH.game_logo_png);
                Paintable.loadResources(true);
            }
            else
            {
                // The pause screens rebuild their row Paintables and take size and background from
                // elsewhere. PAUSE_OPTIONS copies them from prev, which must be a Menu, and PAUSE
                // builds a small frame around its rows when shown over a Map.
                generateElementsFromLabels();
                if (type != PAUSE)
                {
                    Menu menu = ((Menu) prev);
                    width = menu.width;
                    height = menu.height;
                    bgType = menu.bgType;
                    bg = menu.bg;
                }
                else
                {
                    if (DispManager.getDisp() instanceof Map)
                    {
                        width = button.getWidth() + 10;
                        // The height holds the rows, the header and a margin of 30 px on smart
                        // layouts or 15 px otherwise, plus 15 px more when Main.R_480x is set.
                        height = getContentHeight() + header.getHeight() + (Main.smart ? 30 : 15);
                        if (Main.R_480x) 
                            height += 15;
                        bgType = BG_SMALL;
                        bg = createFrameBg(width, height);                        
                    }
                }
            }

            if (type == SHOP)
                refreshShop();

            // Null labels become "" so that later startsWith calls cannot fail. maxStep collects
            // the tallest selectable row, and "sskip" headers count here since they do not start
            // with "skip".
            maxStep = 0;
            for (int i = 0; i < label.length; i++)
            {
                if (label[i] == null)
                    label[i] = "";
                if (!label[i].startsWith("skip"))
                    maxStep = Math.max(maxStep, getElementHeight(i));
            }
        }
        catch (Throwable e)
        {
            DispManager.reportError(new Exception(e.toString() + "\nMenu:onShow"));
        }

        // These two calls run after the try block, so they also run when it reported an error.
        if (type == SEND_RESULT)
            setSendResultTexts();
        refreshOptions();
    }

    private static Paint testPaint2 = new Paint(), testPaint1;
    /**
     * Hit areas of the shop plus and minus buttons, in scrolled list coordinates. paint writes
     * them each frame and pointerPressed tests them. They are static, so all menus share them.
     */
    private static Rect plusRect, minusRect;

    static
    {
        testPaint2.setColor(0xFFFF0000);
        testPaint1 = new Paint();
        testPaint1.setColor(0xFFFFFF00);
        plusRect = new Rect();
        minusRect = new Rect();
    }

    /**
     * Builds the six load/save labels from the stored slots. Slot 0 is the autosave, and empty
     * slots show "---".
     */
    private void generateSaves()
    {
        Log.i(Menu.class.getSimpleName(), "generateSaves");
        label = new String[6];
        for (int slot = 0; slot < 6; slot++)
        {
            if (Saver.isGameSaved(slot))
            {
                // Saver.load replaces Saver's global state with the slot, so the final
                // Saver.load(0) leaves slot 0's state active once the labels are built.
                Saver.load(slot);
                if (slot == 0)
                {
                    if (Saver.episode == 4 && Saver.level == 0)
                        label[slot] = Text.getText(Text.AUTOSAVE) + " " + Text.getText(Text.EPISODE5);
                    else
                        label[slot] = Text.getText(Text.AUTOSAVE) + " " + (Saver.episode + 1) + ":" + (Saver.level + 1);
                }
                else
                    if (Saver.episode == 4 && Saver.level == 0)
                        label[slot] = Text.getText(Text.EPISODE5);
                    else
                        label[slot] = Text.getText(Text.EPISODE).substring(0, 2) + "." + (Saver.episode + 1) + " " + Text.getText(Text.LEVEL).substring(0, 2) + "." + (Saver.level + 1) + " " + Saver.cash + "kB";
            }
            else
                label[slot] = "---";
        }
        Saver.load(0);
    }

    /**
     * Builds the header, soft keys, labels and row Paintables for type, then sets num, bg and the
     * shared scroll bar images. Cases that leave element null get text rows from
     * generateElementsFromLabels. Factories set payFor, header, level, episode or smsSend before
     * calling this, because the matching cases read them.
     */
    public void init(int type)
    {
        Log.i(Menu.class.getSimpleName(), "init");
        // On smart layouts the content is built in half the width, since paint places the list in
        // the right half. The last lines of init put the full screen width back.
        if (Main.smart && type != PAUSE && type != PAUSE_OPTIONS && type != LOST)
            width /= 2;

        buttonSmall = Paintable.createFromResMan(RH.button_unselect_png);
        buttonBig = Paintable.createFromResMan(RH.belka_unselect_png);
        lock = Paintable.createFromResMan(RH.lock_png);
        gameLogo = Paintable.createFromResMan(RH.game_logo_png);
        gameLogoSmall = Paintable.createFromResMan(RH.game_logo_2_png);

        this.type = type;
        // These locals shadow the fields. init(Paintable...) stores whichever images a case
        // passes.
        Paintable button = Paintable.createFromResMan(RH.belka_unselect_png);

        Paintable buttonSelected = Paintable.createFromResMan(RH.belka_select_png);

        switch (type)
        {
            case MAIN_MENU:
                bgType = BG_NORMAL;
                init(Paintable.createFromResMan(RH.banner_logos_png), button, buttonSelected, null, null);
                Log.i(TAG, "!!!!!!!!!!!!!! Saver.getRegister():"+Saver.getRegister());
                // Registered players get no NO_ADS_VERSION row. A LOAD_GAME row is added first
                // only when slot 0 holds a save.
                if (Saver.getRegister())
                {
                    if (Saver.isGameSaved(0))
                        label = new String[] {Text.getText(Text.LOAD_GAME), Text.getText(Text.NEW_GAME), Text.getText(Text.OPTIONS), Text.getText(Text.HELP_AND_ABOUT), Text.getText(Text.EXIT)};
                    else
                        label = new String[] {Text.getText(Text.NEW_GAME), Text.getText(Text.OPTIONS), Text.getText(Text.HELP_AND_ABOUT), Text.getText(Text.EXIT)};
                }
                else
                {
                    if (Saver.isGameSaved(0))
                        label = new String[] {Text.getText(Text.LOAD_GAME), Text.getText(Text.NEW_GAME), Text.getText(Text.NO_ADS_VERSION), Text.getText(Text.OPTIONS), Text.getText(Text.HELP_AND_ABOUT), Text.getText(Text.EXIT)};
                    else
                        label = new String[] {Text.getText(Text.NEW_GAME), Text.getText(Text.NO_ADS_VERSION), Text.getText(Text.OPTIONS), Text.getText(Text.HELP_AND_ABOUT), Text.getText(Text.EXIT)};
                }
                break;

            case OPTIONS:
            case PAUSE_OPTIONS:
                // OPTIONS shows the banner and a BACK soft key. PAUSE_OPTIONS has a text header,
                // no soft keys and a BACK row instead.
                init(type == OPTIONS ? Paintable.createFromResMan(RH.banner_logos_png) : new Paintable(Text.getText(Text.OPTIONS), Main.fontBold), button, buttonSelected, null, type == OPTIONS ? new Paintable(Text.getText(Text.BACK), Main.fontBold) : null);

                if (type == OPTIONS)
                {
                    label = new String[] {Text.getText(Text.MUSIC), Text.getText(Text.VIBRA)};
                    generateElementsFromLabels();
                    bgType = BG_NORMAL;
                }
                else
                {
                    label = new String[] {Text.getText(Text.MUSIC), Text.getText(Text.VIBRA), Text.getText(Text.BACK)};
                    generateElementsFromLabels();
                    bgType = -1;
                }
                // Replaces the plain MUSIC and VIBRA rows with captions that show their current
                // values.
                refreshOptions();
                break;

            case REFER_A_FRIEND:
                bgType = BG_NORMAL;
                init(gameLogoSmall, button, buttonSelected, new Paintable(Text.getText(Text.SEND), Main.fontBold), new Paintable(Text.getText(Text.BACK), Main.fontBold));
                // Row 0 is a non-selectable text panel and row 1 the number field. The field's
                // text Paintable is child 1 of element[1], and onClick overwrites its first line.
                label = new String[] {"skip", "input number"};
                element = new Paintable[2];
                Paintable textPanel = Paintable.createCompositionWithAutoResize();
                textPanel.addElement(0, textPanel.getHeight(), new Paintable(Text.getText(Text.REFER_A_FRIEND_TEXT1), Main.fontBold, Graphics.HCENTER, getWidth() * 9 / 10));
                textPanel.addElement(0, textPanel.getHeight() + Main.fontBold.getHeight(), new Paintable(Text.getText(Text.REFER_A_FRIEND_TEXT2), Main.fontNormal, Graphics.HCENTER, getWidth() * 9 / 10));
                element[0] = textPanel;
                Paintable inputField = Paintable.createFromResMan(RH.input_field_png);
                Paintable inputText = new Paintable("", Main.fontBold, Graphics.HCENTER, inputField.getWidth());
                Paintable fieldPanel = Paintable.createCompositionWithAutoResize();
                fieldPanel.addElement(0, 0, inputField);
                fieldPanel.addElement(0, (inputField.getHeight() - inputText.getHeight()) / 2, inputText);
                element[1] = fieldPanel;
                break;

            case PAYMENT_SCREEN:
                bgType = BG_NORMAL;
                init(Paintable.createFromResMan(RH.banner_logos_png), button, buttonSelected, null, new Paintable(Text.getText(Text.BACK), Main.fontBold));
                label = new String[] {"skip", Text.getText(Text.SEND_SMS)};
                generateElementsFromLabels();
                Paintable paymentPanel = Paintable.createCompositionWithAutoResize();
                // An invisible rect of the content width fixes the panel width, so the texts added
                // below at getWidth()/2 are centred on it.
                paymentPanel.addElement(0, 0, Paintable.createInvisibleRect(width - TextDisplayer.X_MARGIN * 2, 0));
                paymentPanel.addElement(paymentPanel.getWidth() / 2, paymentPanel.getHeight(), new Paintable(Text.getText(Text.SMS_PAYMENT), Main.fontBold, Graphics.HCENTER, getWidth() - TextDisplayer.X_MARGIN * 2), 80);
                String paymentText = "\nTopup your account to get: \n";
                switch (payFor)
                {
                    case PAYMENT_UNLOCK:
                        paymentText += " 500 kB ";
                        break;

                    case PAYMENT_CASH1:
                        paymentText += " 500 kB ";
                        break;

                    case PAYMENT_CASH2:
                        paymentText += " 1500 kB ";
                        break;

                    case PAYMENT_CASH3:
                        paymentText += " 5000 kB ";
                        break;
                }
                paymentText += "of internal cash EXTRA";
                // The NO ADS line is added only while the purchase manager reports no purchase
                // yet.
                if(!Main.getHandle().getPurchaseManager().isAnyPurchaseDone())
                    paymentText += "\nNO ADS FOREVER";
                paymentPanel.addElement(paymentPanel.getWidth() / 2, paymentPanel.getHeight(), new Paintable(paymentText, Main.fontNormal, Graphics.HCENTER, getWidth() - TextDisplayer.X_MARGIN * 2), 80);
                // The cost text is looked up by the country stored in Saver and by payFor.
                // CHANGE_COUNTRY rebuilds this screen after Saver.setCountry, so the new cost
                // shows.
                paymentPanel.addElement(paymentPanel.getWidth() / 2, paymentPanel.getHeight(), new Paintable("Cost aprox.: " + Text.GOOGLE_CHECOUT_COSTS[Saver.getCountry()][payFor], Main.fontBold, Graphics.HCENTER, getWidth() - TextDisplayer.X_MARGIN * 2), 80);
                paymentPanel.addElement(0, paymentPanel.getHeight(), Paintable.createInvisibleRect(width - TextDisplayer.X_MARGIN * 2, 12));
                element[0] = paymentPanel;
                break;

            case LOAD_GAME:
            case SAVE_GAME:
                bgType = BG_NORMAL;
                Paintable titlePanel = Paintable.createCompositionWithAutoResize();
                titlePanel.addElement(0, 0, Paintable.createFromResMan(RH.banner_logos_png));
                titlePanel.addElement(0, titlePanel.getHeight()+10, new Paintable(Text.getText(type == SAVE_GAME ? Text.SAVE_GAME : Text.LOAD_GAME), Main.fontBold, Graphics.HCENTER, titlePanel.getWidth()));
                init(titlePanel, button, buttonSelected, null, new Paintable(Text.getText(Text.BACK), Main.fontBold));
                generateSaves();
                break;

            case AFTER_MISSION:
                bgType = BG_NORMAL;
                Paintable headerPanel = Paintable.createCompositionWithAutoResize();
                headerPanel.addElement(0, 0, Paintable.createInvisibleRect(0, 10));
                headerPanel.addElement(0, 0, header);
                Log.i(getClass().getSimpleName(), "!!!!!!!!! header->"+header);
                Vector v = new Vector();
                // Levels are numbered five per episode, so episode 1 level 2 is level 7. Icons
                // whose first level equals that number were unlocked by this mission.
                int lev = episode * 5 + level;
                int idx;
                // icons of the equipment unlocked by the finished level
                for (idx = 0; idx < Map.WEAPON_FIRST_LEVELS.length; idx++)
                    if (Map.WEAPON_FIRST_LEVELS[idx] == lev)
                        v.addElement(Map.weaponIcons[idx]);
                for (idx = 0; idx < Map.PERK_FIRST_LEVELS.length; idx++)
                    if (Map.PERK_FIRST_LEVELS[idx] == lev)
                        v.addElement(Map.perkIcons[idx]);
                if (v.size() > 0)
                {
                    headerPanel.addElement(headerPanel.getWidth()/2, headerPanel.getHeight(), new Paintable(Text.getText(Text.UNLOCKED), Main.fontNormal, Graphics.HCENTER, headerPanel.getWidth() * 9 / 10), 80);
                    int y = headerPanel.getHeight() + 2;
                    // The icons are laid out in rows of as many icons as fit, and each row is
                    // centred. With a 100 px panel and 32 px icons, rowNum is 3. Five icons then
                    // fill one row of 3, and a second row of 5%3 = 2 starts at x = (100-64)/2 =
                    // 18.
                    int rowNum = headerPanel.getWidth() / Map.weaponIcons[0].getWidth();
                    for (idx = 0; idx < v.size(); idx++)
                    {
                        int posInRow = idx % rowNum;
                        int rowItems = idx < v.size() / rowNum * rowNum ? rowNum : v.size() % rowNum;
                        int ty = y + idx / rowNum * Map.weaponIcons[0].getHeight();
                        int rowOffset = (headerPanel.getWidth() - Map.weaponIcons[0].getWidth() * rowItems) / 2;
                        headerPanel.addElement(Map.weaponIcons[0].getWidth() * posInRow + rowOffset, ty, (Paintable) v.elementAt(idx));
                    }
                }
                init(Paintable.createFromResMan(RH.banner_logos_png), button, buttonSelected, new Paintable(Text.getText(Text.EXIT), Main.fontBold), new Paintable(Text.getText(Text.NEXT), Main.fontBold));
                // Row 0 is the header panel and is not selectable. The two action rows follow it.
                label = new String[] {"skip", Text.getText(Text.SAVE_GAME), Text.getText(Text.ATLANTIS_MACHINE)};
                generateElementsFromLabels();
                element[0] = headerPanel;
                break;

            case SEND_RESULT:
            {
                // The width is narrowed by 15 px while the fields are sized and restored after the
                // case.
                width -= 15;
                init(Paintable.createFromResMan(RH.banner_logos_png), Paintable.createInvisibleRect(0, 0), Paintable.createInvisibleRect(0, 0), new Paintable(Text.getText(Text.SEND), Main.fontBold), new Paintable(Text.getText(Text.CANCEL), Main.fontBold));
                label = new String[] {"skip", "input nick", "input email", "accept"};
                element = new Paintable[4];
                // The fields use 17/20 of the menu width. The label column w is the wider of the
                // NICK and EMAIL captions, so both inputs start at the same x.
                int wi = getWidth() * 17 / 20;
                Paintable resultPanel = Paintable.createCompositionWithAutoResize();
                resultPanel.addElement(0, 0, Paintable.createInvisibleRect(width, 0));
                resultPanel.addElement(resultPanel.getWidth() / 2, resultPanel.getHeight(), new Paintable(Text.getText(Text.SENDING_RESULT), Main.fontBold, Graphics.HCENTER, wi), 80);
                resultPanel.addElement(resultPanel.getWidth() / 2, resultPanel.getHeight(), new Paintable(Text.getText(Text.YOUR_TIME_IS), Main.fontNormal, Graphics.HCENTER, wi), 80);
                resultPanel.addElement(resultPanel.getWidth() / 2, resultPanel.getHeight(), new Paintable(DispManager.timeToString(time, Text.getText(Text.SEC), Text.getText(Text.MIN)), Main.fontBold, Graphics.HCENTER, wi), 80);
                resultPanel.addElement(resultPanel.getWidth() / 2, resultPanel.getHeight() + Main.fontNormal.getHeight(), new Paintable(Text.getText(Text.SEND_RESULT_TEXT), Main.fontNormal, Graphics.HCENTER, wi), 80);
                element[0] = resultPanel;
                Paintable nick = new Paintable(Text.getText(Text.NICK), Main.fontNormal);
                Paintable email = new Paintable(Text.getText(Text.EMAIL), Main.fontNormal);
                Paintable nickField = new Paintable(wi, Main.fontBold.getHeight() * 3 / 2);
                int w = Math.max(nick.getWidth(), email.getWidth());
                nickField.addElement(w, (nickField.getHeight() - nick.getHeight()) / 2, nick, 24);
                // Each field row has children 0..3: caption, grey fill, outline and text. paint
                // recolours child 2 red when the row is selected. setSendResultTexts reads child 1
                // for the usable width and writes child 3's text.
                nickField.addElement(w + 2, (nickField.getHeight() - nick.getHeight()) / 2 - 2, Paintable.createFilledRect(wi - w - 2, nick.getHeight() + 4, 0x808080));
                nickField.addElement(w + 2, (nickField.getHeight() - nick.getHeight()) / 2 - 2, Paintable.createRect(wi - w - 2, nick.getHeight() + 4, 0));
                nickField.addElement(w + 6, (nickField.getHeight() - nick.getHeight()) / 2, new Paintable(Saver.nickname, Main.fontBold, Graphics.HCENTER, wi - w - 2), 20);
                element[1] = nickField;
                Paintable emailField = new Paintable(wi, Main.fontBold.getHeight() * 3 / 2);
                emailField.addElement(w, (emailField.getHeight() - email.getHeight()) / 2, email, 24);
                emailField.addElement(w + 2, (emailField.getHeight() - email.getHeight()) / 2 - 2, Paintable.createFilledRect(wi - w - 2, email.getHeight() + 4, 0x808080));
                emailField.addElement(w + 2, (emailField.getHeight() - email.getHeight()) / 2 - 2, Paintable.createRect(wi - w - 2, email.getHeight() + 4, 0));
                emailField.addElement(w + 6, (emailField.getHeight() - email.getHeight()) / 2, new Paintable(Saver.email, Main.fontBold, Graphics.HCENTER, wi - w - 2), 20);
                element[2] = emailField;
                Paintable acceptText = new Paintable(" " + Text.getText(Text.I_ACCEPT_TERMS), Main.fontNormal, Graphics.LEFT, width - (Main.fontNormal.getHeight() + w + 8));
                Paintable acceptField = new Paintable(wi, Main.fontBold.getHeight() * 2);
                acceptField.addElement(0, 0, Paintable.createInvisibleRect(0, 0));
                w += 2;
                acceptField.addElement(w, 4, Paintable.createFilledRect(Main.fontNormal.getHeight(), Main.fontNormal.getHeight(), 0x808080));
                // slot 2 holds the accept mark, swapped in onChoose
                acceptField.addElement(w + 2, 6, Paintable.createInvisibleRect(0, 0));
                // The accept row has children 0..4: spacer, grey box, mark slot, outline and terms
                // text. paint recolours child 3 when the row is selected.
                acceptField.addElement(w, 4, Paintable.createRect(Main.fontNormal.getHeight(), Main.fontNormal.getHeight(), 0));
                acceptField.addElement(Main.fontNormal.getHeight() + w + 2, 0, acceptText);
                element[3] = acceptField;
                width += 15;
                bgType = BG_NORMAL;
                in1 = Saver.nickname;
                in2 = Saver.email;
                break;
            }

            case SMS_SEND:
                bgType = BG_NORMAL;
                Paintable banner = Paintable.createFromResMan(RH.banner_logos_png);
                // The text says whether the SMS was sent. Either way the bold font is used,
                // wrapped to half the width.
                Paintable smsText = new Paintable(Text.getText(smsSend ? Text.SMS_SEND : Text.SMS_FAILED), smsSend ? Main.fontBold : Main.fontBold, Graphics.HCENTER, getWidth() / 2);
                Paintable smsPanel = new Paintable(banner.getWidth(), getHeight() * 2 / 3);
                smsPanel.addElement(0, 0, banner);
                smsPanel.addElement(smsPanel.getWidth() / 2, (getHeight() - smsText.getHeight()) / 2, smsText, 96);
                init(smsPanel, button, buttonSelected, smsSend ? null : new Paintable(Text.getText(Text.SEND), Main.fontBold), new Paintable(Text.getText(Text.BACK), Main.fontBold));
                // This screen has no rows; it is only the panel and the soft keys.
                label = new String[0];
                element = new Paintable[0];
                break;

            case SHOP:
                arrow = Paintable.createFromResMan(RH.arrow_left_png);
                bgType = BG_NORMAL;
                Paintable headerPanel2 = new Paintable(width * 3 / 4, height / 5);
                headerPanel2.addElement(0, 0, Paintable.createFilledRect(width * 3 / 4, height / 5, 0x804040));
                Paintable cashText = new Paintable(Text.getText(Text.SHOP) + "\n" + Saver.cash + " kB", Main.fontBold, Graphics.HCENTER, headerPanel2.getWidth());
                headerPanel2.addElement(headerPanel2.getWidth() - cashText.getWidth() >> 1, headerPanel2.getHeight() - cashText.getHeight() >> 1, cashText);
                // The row background is an empty Paintable and no selected image is given. paint
                // draws the shop's selection highlight itself, and refreshShop builds the header
                // and all rows.
                init(headerPanel2, new Paintable(width - 20, Main.fontBold.getHeight() * 2 + 2), null, new Paintable(Text.getText(Text.DESCRIPTION), Main.fontBold), new Paintable(Text.getText(Text.BACK), Main.fontBold));
                refreshShop();
                break;

            case PAUSE:
                init(new Paintable(Text.getText(Text.PAUSE_MENU), Main.fontBold), button, buttonSelected, null, null);
                label = new String[] {Text.getText(Text.BACK), Text.getText(Text.OPTIONS), Text.getText(Text.EXIT)};
                generateElementsFromLabels();
                bgType = -1;
                break;

            case LOST:
            {
                // The lost-game box is sized to the big button plus 8 px. The height is set after
                // the rows exist, so it fits the header, the two rows and a 25 px margin.
                width = buttonBig.getWidth() + 8;
                bgType = BG_SMALL;
                init(new Paintable(Text.getText(Text.LOST), Main.fontBold, Graphics.HCENTER, getWidth() * 2 / 3), button, buttonSelected, null, null);
                label = new String[] {Text.getText(Text.YES), Text.getText(Text.NO)};
                generateElementsFromLabels();
                height = getContentHeight() + header.getHeight() + 25;
                break;
            }
            case CHANGE_COUNTRY:
                bgType = BG_NORMAL;
                Paintable countryPanel = Paintable.createCompositionWithAutoResize();
                countryPanel.addElement(0, 0, Paintable.createInvisibleRect(width * 9 / 10, 0));
                countryPanel.addElement(countryPanel.getWidth() / 2, 0, Paintable.createFromResMan(RH.banner_logos_png), 68);
                countryPanel.addElement(0, countryPanel.getHeight() + 10, new Paintable(Text.getText(Text.CHANGE_COUNTRY), Main.fontBold, Graphics.HCENTER, getWidth() * 9 / 10));
                init(countryPanel, Paintable.createInvisibleRect(0, 0), Paintable.createInvisibleRect(0, 0), null, new Paintable(Text.getText(Text.BACK), Main.fontBold));
                // The country names from Text.COUNTRIES become plain rows. A chosen row index is
                // the country index passed to Saver.setCountry.
                label = Text.COUNTRIES;
                element = new Paintable[label.length];
                for (int i = 0; i < label.length; i++)
                    element[i] = new Paintable(label[i], Main.fontNormal);
                break;
        }
        if (element == null)
            generateElementsFromLabels();
        // num falls back to element.length only when a case left label null.
        if (label != null)
            num = label.length;
        else
            num = element.length;

        if (bgType == BG_NORMAL)
            bg = createBgFullScreen();
        else
            if (bgType == BG_SMALL)
                bg = createFrameBg(width, height);
        // Reassigned on every init, so the static scroll images always belong to the latest menu
        // built.
        scrollBarTop = Paintable.createFromResMan(RH.scroll_up_png);
        scrollBarMid = Paintable.createFromResMan(RH.scroll_mid_png);
        scrollBarBottom = Paintable.createFromResMan(RH.scroll_down_png);
        scrollSelector = Paintable.createFromResMan(RH.selector_scroll_png);
        // Undoes the halving at the top of init for smart layouts.
        if (Main.smart && type != PAUSE && type != PAUSE_OPTIONS && type != LOST)
            width = DispManager.getManager().getScreenWidth();
    }

    /**
     * Makes one bold text Paintable per label, in red bold for the NO_ADS_VERSION entry. Rows
     * labelled "skip" keep a null element, which the calling case must fill with its own panel
     * before paint draws it.
     */
    public void generateElementsFromLabels()
    {
        Log.i(Menu.class.getSimpleName(), "generateElementsFromLabels");
        element = new Paintable[label.length];
        for (int i = 0; i < element.length; i++)
            if (!label[i].startsWith("skip"))
            {
                if (label[i].startsWith(Text.getText(Text.NO_ADS_VERSION)))
                    element[i] = new Paintable(label[i], Main.fontBoldRed);
                else
                    element[i] = new Paintable(label[i], Main.fontBold);
            }
    }

    /**
     * Acts on a choice. A non-negative action is a row index; keyPressed passes pos for FIRE and
     * NUM5. A negative action is a negated DispManager key, for example -MKEY_RIGHT_SOFT for the
     * right soft key. Most branches test label[pos] by prefix against localized Text strings, so
     * two labels sharing a prefix would both match. After the switch a click sound plays for row
     * choices and for soft keys that have a caption, unless a branch returned early.
     */
    public void onChoose(int action)
    {
        Log.i(Menu.class.getSimpleName(), "onChoose");
        Log.i(getClass().getSimpleName(), "ON CHOOSE -> action:" + action + "|type:" + type);
        switch (type)
        {
            case LOAD_GAME:
                // Only occupied slots load. Choosing a "---" slot only plays the click.
                if (action == -DispManager.MKEY_RIGHT_SOFT)
                    new Menu(MAIN_MENU).display();
                if (action >= 0 && action < label.length && Saver.isGameSaved(action))
                {
                    Saver.load(action);
                    TextDisplayer.createMissionBriefingScreen(Saver.level, Saver.episode).display();
                }
                break;

            case SAVE_GAME:
                if (action == -DispManager.MKEY_RIGHT_SOFT)
                    prev.display();
                if (action >= 0 && action < label.length)
                {
                    // The current Saver state is written into the chosen slot. A fresh SAVE_GAME
                    // menu is then shown so its labels list the new slot, carrying over the
                    // selection, scroll and prev.
                    Saver.save(action, Saver.episode, Saver.level, Saver.weaponsNum, Saver.perkNum, Saver.cash, Saver.hp, Saver.armor);
                    Menu menu = new Menu(SAVE_GAME);
                    menu.pos = pos;
                    menu.prev = prev;
                    menu.cursorPos = cursorPos;
                    menu.offset = offset;
                    menu.cursor = cursor;
                    menu.cursorPos = cursorPos;
                    menu.display();
                }
                break;

            case MAIN_MENU:
                Log.i(getClass().getSimpleName(), "MAIN_MENU - onChoose");
                // The main menu's left soft key exits: music stops, Main's onDestroy runs and the
                // process ends.
                if (action == -DispManager.MKEY_LEFT_SOFT)
                {
                    DispManager.stopMusic();
                    Main.getHandle().onDestroy();
                    System.exit(0);
                }
                if (action >= 0 && action < label.length)
                {
                    if (label[pos].startsWith(Text.getText(Text.REGISTER)))
                    {
                        createSMSPaymentMenu(PAYMENT_UNLOCK).display();
                    }
                    if (label[pos].startsWith(Text.getText(Text.LOAD_GAME)))
                        new Menu(LOAD_GAME).display();
                    if (label[pos].startsWith(Text.getText(Text.NEW_GAME)))
                    {
                        // A new game resets the weapon and perk counts to the Map start values. It
                        // saves slot 0 at episode 0, level 0 with START_CASH plus Saver.loadCash,
                        // hp 100000 and armor 0.
                        for (int i = 0; i < Map.WEAPON_NUM; i++)
                            Saver.weaponsNum[i] = Map.WEAPON_START_NUMS[i];
                        for (int i = 0; i < Map.PERK_NUM; i++)
                            Saver.perkNum[i] = Map.PERK_START_NUMS[i];
                        Saver.save(0, 0, 0, Saver.weaponsNum, Saver.perkNum, Map.START_CASH + Saver.loadCash(), 100000, 0);
                        Paintable missionPanel = Paintable.createCompositionWithAutoResize();
                        missionPanel.addElement(0, 0, Paintable.createInvisibleRect(Main.smart ? DispManager.getManager().getScreenWidth() / 2 - TextDisplayer.X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN * 2, 0));
                        if (Main.smart)
                            missionPanel.addElement(missionPanel.getWidth() / 2, 0, gameLogoSmall, 80);
                        else
                            missionPanel.addElement(missionPanel.getWidth() / 2, 0, Paintable.createFromResMan(RH.Menu1_art_png), 80);
                        missionPanel.addElement(missionPanel.getWidth() / 2, missionPanel.getHeight(), new Paintable(Text.getText(Text.BOMBERGEDDON), Main.fontBold, Graphics.HCENTER, missionPanel.getWidth()), 80);
                        missionPanel.addElement(0, missionPanel.getHeight() + Main.fontNormal.getHeight(), new Paintable(Text.getText(Text.GAME_INTRODUCTION), Main.fontNormal, Graphics.HCENTER, missionPanel.getWidth()));
                        // The intro text screen leads on to the briefing of the freshly saved
                        // level, and BACK returns to this menu.
                        new TextDisplayer(missionPanel, TextDisplayer.createMissionBriefingScreen(Saver.level, Saver.episode), createBgFullScreen(), new Paintable(Text.getText(Text.BACK), Main.fontBold), new Paintable(Text.getText(Text.START_NEW_GAME), Main.fontBold), null).display();
                    }
                    if (label[pos].startsWith(Text.getText(Text.OPTIONS)))
                        new Menu(Menu.OPTIONS).display();
                    if (label[pos].startsWith(Text.getText(Text.EXIT)))
                    {
                        DispManager.stopMusic();
                        Main.getHandle().onDestroy();
                        System.exit(0);
                    }
                    if (label[pos].startsWith(Text.getText(Text.HELP_AND_ABOUT)))
                    {
                        Paintable helpAndAboutText = Paintable.createCompositionWithAutoResize();
                        helpAndAboutText.addElement(0, 0, Paintable.createInvisibleRect(Main.smart ? DispManager.getManager().getScreenWidth() / 2 - TextDisplayer.X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN * 2, 0));
                        helpAndAboutText.addElement(0, 0, new Paintable(Map.effects, 11));
                        int d = 6;
                        helpAndAboutText.addElement(Map.effects.getWidth(0) + d, helpAndAboutText.getHeight() / 2, new Paintable(Text.getText(Text.KEYS), Main.fontBold), 36);
                        helpAndAboutText.addElement(0, helpAndAboutText.getHeight() + 3, new Paintable(Text.getText(Text.HELP_KEYS), Main.fontNormal, Graphics.HCENTER, helpAndAboutText.getWidth()));
                        if (Main.smart)
                        {
                            // iw is half the tool icon width and centres the icons in a column; tw
                            // places the captions just right of that column.
                            int iw = Paintable.createFromResMan(RH.tools_blank_png).getWidth() / 2, tw = Paintable.createFromResMan(RH.tools_blank_png).getWidth() + 2;
                            Paintable icon = Paintable.createFromResMan(RH.pause_btn_png);
                            helpAndAboutText.addElement(iw, helpAndAboutText.getHeight() + 3, icon, 80);
                            helpAndAboutText.addElement(tw, helpAndAboutText.getHeight() - icon.getHeight() / 2, new Paintable(Text.getText(Text.PAUSE), Main.fontNormal, Graphics.LEFT, helpAndAboutText.getWidth() - icon.getWidth()), 36);
                            Paintable icon1 = new Paintable(Paintable.createFromResMan(RH.tools_blank_png).getWidth(), Paintable.createFromResMan(RH.tools_blank_png).getHeight());
                            icon1.addElement(0, 0, Paintable.createFromResMan(RH.tools_blank_png));
                            icon1.addElement(icon1.getWidth() / 2, icon1.getHeight() / 2, new Paintable(Map.effects, 0), 96);
                            helpAndAboutText.addElement(iw, helpAndAboutText.getHeight() + 3, icon1, 80);
                            helpAndAboutText.addElement(tw, helpAndAboutText.getHeight() - icon1.getHeight() / 2, new Paintable(Text.getText(Text.WEAPON_SELECTION), Main.fontNormal, Graphics.LEFT, helpAndAboutText.getWidth() - icon1.getWidth()), 36);
                            icon1 = Paintable.createFromResMan(RH.tools_btn_png);
                            helpAndAboutText.addElement(iw, helpAndAboutText.getHeight() + 3, icon1, 80);
                            helpAndAboutText.addElement(tw, helpAndAboutText.getHeight() - icon1.getHeight() / 2, new Paintable(Text.getText(Text.PERK_SELECTION), Main.fontNormal, Graphics.LEFT, helpAndAboutText.getWidth() - icon1.getWidth()), 36);
                            // The panel is narrowed back to the text width after the icon rows.
                            // This keeps the HCENTER texts added below centred on the same width
                            // as on other layouts.
                            helpAndAboutText.setWidth(DispManager.getManager().getScreenWidth() / 2 - TextDisplayer.X_MARGIN * 2);
                        }
                        else
                            helpAndAboutText.setWidth(DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN * 2);
                        int y = helpAndAboutText.getHeight() + 3;
                        helpAndAboutText.addElement(0, y, new Paintable(Map.effects, 14));
                        helpAndAboutText.addElement(Map.effects.getWidth(0) + d, helpAndAboutText.getHeight() - Map.effects.getHeight(0) / 2, new Paintable(Text.getText(Text.RULES), Main.fontBold), 36);
                        helpAndAboutText.addElement(0, helpAndAboutText.getHeight() + 3, new Paintable(Text.getText(Text.HELP_RULES), Main.fontNormal, Graphics.HCENTER, helpAndAboutText.getWidth()));
                        y = helpAndAboutText.getHeight() + 3;
                        helpAndAboutText.addElement(0, y, new Paintable(Map.effects, 17));
                        helpAndAboutText.addElement(Map.effects.getWidth(0) + d, helpAndAboutText.getHeight() - Map.effects.getHeight(0) / 2, new Paintable(Text.getText(Text.SHOP_BIG), Main.fontBold), 36);
                        helpAndAboutText.addElement(0, helpAndAboutText.getHeight() + 3, new Paintable(Text.getText(Text.HELP_SHOP), Main.fontNormal, Graphics.HCENTER, helpAndAboutText.getWidth()));
                        y = helpAndAboutText.getHeight() + 3;
                        helpAndAboutText.addElement(0, y, new Paintable(Map.effects, 21));
                        helpAndAboutText.addElement(Map.effects.getWidth(0) + d, helpAndAboutText.getHeight() - Map.effects.getHeight(0) / 2, new Paintable(Text.getText(Text.FOES), Main.fontBold), 36);
                        helpAndAboutText.addElement(0, helpAndAboutText.getHeight() + 3, new Paintable(Text.getText(Text.HELP_FOES), Main.fontNormal, Graphics.HCENTER, helpAndAboutText.getWidth()));
                        helpAndAboutText.addElement(0, helpAndAboutText.getHeight() + 3, new Paintable(Text.getText(Text.COMPANY_TEXT), Main.fontBold, Graphics.HCENTER, helpAndAboutText.getWidth()));
                        new TextDisplayer(helpAndAboutText, this, createBgFullScreen(), new Paintable(Text.getText(Text.BACK), Main.fontBold), gameLogoSmall).display();
                    }
                    if(label[pos].startsWith(Text.getText(Text.NO_ADS_VERSION))){
                        TextDisplayer.createPremiumScreen(Text.getText(Text.COMPANY_TEXT), this, new Paintable(Text.getText(Text.BACK), Main.fontBold), new Paintable(Text.getText(Text.UPGRADE_TO_PREMIUM), Main.fontBoldRed) , gameLogoSmall, true).display();
                    }
                    if(label[pos].startsWith(Text.getText(Text.SEND_TO_A_FRIEND))){
                        new Menu(REFER_A_FRIEND).display();
                    }
                }
                break;

            case PAUSE:
                if (action == -DispManager.MKEY_RIGHT_SOFT)
                {
                    // The right soft key and the BACK row resume the screen the pause menu was
                    // opened over.
                    bg = null;
                    prev.display();
                    return;
                }

                if (action >= 0 && action < label.length)
                {
                    if (label[pos].startsWith(Text.getText(Text.BACK)))
                    {
                        bg = null;
                        prev.display();
                        return;
                    }
                    if (label[pos].startsWith(Text.getText(Text.EXIT)))
                    {
                        // The map's large arrays are released one by one, then Map.map itself and
                        // all Paintable resource memory, before a fresh main menu is built.
                        prev = null;
                        Map.map.imgBgBuffer = null;
                        Map.map.bgBuffer = null;
                        Map.map.tiles = null;
                        Map.map.perkNum = null;
                        Map.map.weaponsNum = null;
                        Map.map.bonus = null;
                        Map.map.floor = null;
                        Map.map.walls = null;
                        Map.map.objects = null;
                        Map.map = null;
                        Paintable.releaseAllResourceMemory();
                        new Menu(MAIN_MENU).display();
                    }
                    if (label[pos].startsWith(Text.getText(Text.OPTIONS)))
                        new Menu(PAUSE_OPTIONS).display();
                }
                break;

            case AFTER_MISSION:
                if (action == -DispManager.MKEY_LEFT_SOFT)
                    new Menu(MAIN_MENU).display();
                if (action == -DispManager.MKEY_RIGHT_SOFT)
                    TextDisplayer.createMissionBriefingScreen(level, episode).display();
                if (action >= 0 && action < label.length)
                {
                    if (label[pos].startsWith(Text.getText(Text.SHOP)))
                        new Menu(SHOP).display();
                    if(label[pos].startsWith(Text.getText(Text.SEND_RESULT))){
                        Menu.createSendResult(level, episode, time, cash).display();
                    }
                    if (label[pos].startsWith(Text.getText(Text.SAVE_GAME)))
                        new Menu(SAVE_GAME).display();
                    if (label[pos].startsWith(Text.getText(Text.ATLANTIS_MACHINE)))
                    {
                        // The final animation screen returns to this menu.
                        int el = episode;
                        TextDisplayer.createFinalAnimationScreen(el, this).display();
                    }
                }
                break;

            case SEND_RESULT:
                if (action >= 0 && action < label.length)
                {
                    if (label[pos].startsWith("input email"))
                        displayTextBox(TEXT_EMAIL);
                    if (label[pos].startsWith("input nick"))
                        displayTextBox(TEXT_ANY);
                    if (label[pos].startsWith("accept"))
                    {
                        // Toggles the terms mark by swapping child 2 of the accept row between the
                        // accept image and an empty rect. The identity test against accept is what
                        // onChoose later checks.
                        if ((Paintable) element[pos].elements.elementAt(2) == accept)
                            element[pos].elements.setElementAt(Paintable.createInvisibleRect(0, 0), 2);
                        else
                            element[pos].elements.setElementAt(accept, 2);
                    }
                }
                if (action == -DispManager.MKEY_RIGHT_SOFT)
                    prev.display();
                if (action == -DispManager.MKEY_LEFT_SOFT)
                {
                    // Sending starts only with the mark in element[3]'s child 2 and with both nick
                    // and email non-empty.
                    if ((Paintable) element[3].elements.elementAt(2) == accept && in1 != null && in2 != null && in1.length() > 0 && in2.length() > 0)
                    {
                        sender = new Thread(this);
                        sender.setPriority(Thread.MIN_PRIORITY);
                        sender.start();
                    }
                }
                break;

            case SMS_SEND:
                if (action == -DispManager.MKEY_LEFT_SOFT)
                {
                    // After a successful send, SEND opens a new referral screen. After a failure,
                    // it retries with the number kept in in1.
                    if (smsSend)
                        new Menu(REFER_A_FRIEND).display();
                    else
                        sendSMS(Text.getText( Text.REFER_TEXT), in1);
                }
                if (action == -DispManager.MKEY_RIGHT_SOFT)
                    new Menu(MAIN_MENU).display();
                break;

            case REFER_A_FRIEND:
                if (action == -DispManager.MKEY_RIGHT_SOFT)
                    prev.display();
                // The referral is sent only when a number has been entered. The static message and
                // address are set before the sender thread starts.
                if (action == -DispManager.MKEY_LEFT_SOFT && in1 != null && in1.length() > 0)
                {
                    message =  Text.getText(Text.REFER_TEXT);
                    address = in1;
                    sender = new Thread(this);
                    sender.setPriority(Thread.MIN_PRIORITY);
                    sender.start();
                }
                if (action >= 0 && action < label.length)
                    if (label[pos].startsWith("input"))
                        displayTextBox(TEXT_PHONE);
                break;

            case OPTIONS:
            case PAUSE_OPTIONS:
                // The right soft key in PAUSE_OPTIONS skips the pause menu and resumes the screen
                // that the pause menu itself returns to. This requires prev to be a Menu.
                if (action == -DispManager.MKEY_RIGHT_SOFT && type == PAUSE_OPTIONS)
                {
                    bg = null;
                    ((Menu) prev).prev.display();
                    return;
                }
                if (action == -DispManager.MKEY_RIGHT_SOFT && rightSoft != null)
                    prev.display();
                // The right key raises the music level. With volume control the level cycles
                // 0..10, so 10 wraps to 0 (off); without it the level toggles between 0 and 1. The
                // file to play is chosen first, using the in-game track inside PAUSE_OPTIONS.
                if ((action == -DispManager.MKEY_RIGHT || press != null && press == null) && label[pos].startsWith(Text.getText(Text.MUSIC)))
                {
                    if (DispManager.musicFileName.equals(""))
                        DispManager.musicFileName = "RebootMidi.ogg";
                    if (type == PAUSE_OPTIONS)
                        DispManager.musicFileName = "RebootIngameMidi.ogg";                        
                    if (DispManager.supportsVolumeControl())
                        Saver.setSound((Saver.getSound() + 1) % 11);
                    else
                        Saver.setSound(Saver.getSound() != 0 ? 0 : 1);
                    DispManager.play(DispManager.musicFileName, false);
                    press = null; 
                }
                // The left key, or FIRE on the row (action == pos), lowers the level with +10 mod
                // 11. So 3 becomes 2 and 0 wraps to 10.
                if ((action == -DispManager.MKEY_LEFT || action == pos) && label[pos].startsWith(Text.getText(Text.MUSIC)))
                {
                    if (DispManager.musicFileName.equals(""))
                        DispManager.musicFileName = "RebootMidi.ogg";
                    if (type == PAUSE_OPTIONS)
                        DispManager.musicFileName = "RebootIngameMidi.ogg";                        
                    if (DispManager.supportsVolumeControl())
                        Saver.setSound((Saver.getSound() + 10) % 11);
                    else
                        Saver.setSound(Saver.getSound() != 0 ? 0 : 1);                        
                    DispManager.play(DispManager.musicFileName, false);
                }
                // Vibration toggles on either arrow or on FIRE on the row.
                if ((action == -DispManager.MKEY_RIGHT || action == -DispManager.MKEY_LEFT || press != null && press == null || action == pos) && label[pos].startsWith(Text.getText(Text.VIBRA)))
                {
                    Saver.setVibra(!Saver.getVibra());
                    press = null;
                }
                if (action >= 0 && action < label.length && label[pos].startsWith(Text.getText(Text.BACK)))
                    prev.display();
                // The captions are rebuilt after every option action, so the new values show on
                // the next paint.
                refreshOptions();
                break;

            case LOST:
                // This branch uses label[action] rather than label[pos]. YES opens the load screen
                // and NO the main menu.
                if(action>=0 && action<label.length){
                    if(label[action].startsWith(Text.getText(Text.YES)))
                        new Menu(LOAD_GAME).display();
                    if(label[action].startsWith(Text.getText(Text.NO)))
                        new Menu(MAIN_MENU).display();
                }
                break;

            case PAYMENT_SCREEN:

                if (action >= 0 && action < label.length)
                {
                    if (label[action].startsWith(Text.getText(Text.CHANGE_COUNTRY)))
                        new Menu(CHANGE_COUNTRY).display();
                    if (label[action].startsWith(Text.getText(Text.SEND_SMS)))
                    {
                        Log.i(getClass().getSimpleName(), "GCHECKOUT TODO !!!!! payFor: " + payFor);
                        // The purchase manager resolves the product and quantity for payFor, and
                        // this menu is registered as its current menu. purchaseDone and
                        // purchaseCanceled only react while currentProductId matches the product
                        // reported.
                        currentProductId = Main.getHandle().getPurchaseManager().resolveProductId(payFor);
                        currentProductQuantity = Main.getHandle().getPurchaseManager().getPurchaseQuantityForProductId(payFor);
                        Main.getHandle().getPurchaseManager().setCurrentMenu(this);
                        boolean result = Main.getHandle().getPurchaseManager().requestPurchase(payFor);
                        Log.i(getClass().getSimpleName(), "RequestPurchase result : " + result);
                    }
                }
                if (action == -DispManager.MKEY_RIGHT_SOFT)
                    prev.display();

                break;

            case CHANGE_COUNTRY:
                if (action >= 0 && action < label.length)
                {
                    // The chosen row index becomes the country. The SMS payment screen is rebuilt
                    // with the payFor of prev and inherits prev's own prev, so BACK from it skips
                    // the country list.
                    Saver.setCountry(action);
                    Menu menu = createSMSPaymentMenu(((Menu) prev).payFor);
                    menu.prev = ((Menu) prev).prev;
                    menu.display();
                }
                if (action == -DispManager.MKEY_RIGHT_SOFT)
                    prev.display();
                break;

            case CHOOSE_PAYMENT_METHOD:
                if (action >= 0 && action < label.length)
                {
                    if (label[action].startsWith(Text.getText(Text.SKYCASH)))
                        createSkyCashPaymentMenu(payFor, null, this).display();
                    if (label[action].startsWith(Text.getText(Text.SMS)))
                        createSMSPaymentMenu(payFor).display();
                    if (label[action].startsWith(Text.getText(Text.PAYPAL)))
                        new Menu(PAYPAL_PAYMENT).display();
                }
                if (action == -DispManager.MKEY_RIGHT_SOFT)
                    prev.display();
                break;

            case PAYPAL_PAYMENT:
                if (action >= 0 && action < label.length)
                    displayTextBox(TEXT_ANY);
                if (action == -16)
                    prev.display();
                if (action == -15)
                {
                    // Saver.isValid(in1) decides which result screen appears. The valid path also
                    // sets the register flag and continues to a new main menu.
                    if (Saver.isValid(in1))
                    {
                        String s = Text.getText(44);
                        Saver.setRegister(true);
                        new TextDisplayer(new Paintable(s, Main.fontBold, 64, Main.smart ? DispManager.getManager().getScreenWidth() / 2 - TextDisplayer.X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN * 2), new Menu(MAIN_MENU), bg, new Paintable(Text.getText(114), Main.fontBold), Paintable.createFromResMan(RH.banner_logos_png)).display();
                        break;
                    }
                    String s = Text.getText(43);
                    new TextDisplayer(new Paintable(s, Main.fontBold, 64, Main.smart ? DispManager.getManager().getScreenWidth() / 2 - TextDisplayer.X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN * 2), this, bg, new Paintable(Text.getText(123), Main.fontBold), Paintable.createFromResMan(RH.banner_logos_png)).display();
                }
                break;

            case SKYCASH_PAY_SCREEN:
                if (action == -DispManager.MKEY_RIGHT_SOFT)
                    prev.display();
                // The sender thread starts only when both user and password are non-empty.
                if (action == -DispManager.MKEY_LEFT_SOFT && in1.length() > 0 && in2.length() > 0)
                {
                    sender = new Thread(this);
                    sender.start();
                }
                if (action >= 0 && action < label.length)
                {
                    if (label[pos].startsWith("input user"))
                        displayTextBox(TEXT_NUMERIC);
                    if (label[pos].startsWith("input passwd"))
                        displayTextBox(TEXT_PASSWORD);
                    if (label[pos].startsWith("input captcha"))
                        displayTextBox(TEXT_ANY);
                }
                break;

            case SHOP:
            {
                Log.i(getClass().getSimpleName(), "[SHOP SECTION] action:" + action + "| type:" + type + " | pos:" + pos);
                // The shop's left soft key behaves like choosing the selected row, so it re-enters
                // onChoose with pos and returns without a second click.
                if (action == -DispManager.MKEY_LEFT_SOFT)
                {
                    Log.i(getClass().getSimpleName(), "[6] Before ON CHOOSE");
                    onChoose(pos);
                    return;
                }

                // Rows 0..2 are the cash packs; the row index is passed on as payFor to the SMS
                // payment screen.
                if (action >= 0 && action < 3)//shop: money
                {
                    Log.i(getClass().getSimpleName(), "[SHOP SECTION] 1");
                    payFor = pos;
                    createSMSPaymentMenu(pos).display();
                }
                else
                    if (action == -DispManager.MKEY_RIGHT_SOFT)
                    {
                        Log.i(getClass().getSimpleName(), "[SHOP SECTION] 2");
                        prev.display();
                    }
                int weapon = -1, perk = -1;
                int lev = Saver.episode * 5 + Saver.level;

                // Weapon rows are 4..15, and row 8 is the second weapon header. For pos 4, t = 0
                // gives weaponIndexes[0] = 0. For pos 9, t = 5 steps down to 4 past the header and
                // gives weaponIndexes[4] = 9. Row 8 gives t == basicWeapons, so no weapon is
                // chosen.
                if (pos > 3 && pos < 16)
                {
                    Log.i(getClass().getSimpleName(), "[SHOP SECTION] 3");
                    int t = pos - 3 - 1;
                    if (t != basicWeapons)
                    {
                        Log.i(getClass().getSimpleName(), "[SHOP SECTION] 4");
                        if (t > basicWeapons)
                        {
                            Log.i(getClass().getSimpleName(), "[SHOP SECTION] 5");
                            t--;
                        }
                        t = weaponIndexes[t];
                        weapon = t;
                    }
                }
                else
                {
                    // Perk rows start at 17 after the DEFENCE header at 16, and row 25 is the
                    // second perk header. For pos 17, t = 0 gives perkIndexes[0] = 4. For pos 26,
                    // t = 9 steps down to 8 and gives perkIndexes[8] = 2.
                    if (pos >= 14 && pos <= 37)
                    {
                        Log.i(getClass().getSimpleName(), "[SHOP SECTION] 6");
                        int t = pos - 3 - 3 - 11;
                        if (t != defencePerks)
                        {
                            Log.i(getClass().getSimpleName(), "[SHOP SECTION] 7");
                            if (t > defencePerks)
                            {
                                Log.i(getClass().getSimpleName(), "[SHOP SECTION] 8");
                                t--;
                            }
                            t = perkIndexes[t];
                            perk = t;
                        }
                    }
                }

                if (weapon >= 0 && weapon < Map.WEAPON_NUM || perk >= 0 && perk < Map.PERK_NUM)
                {
                    if (action == -DispManager.MKEY_LEFT)
                    {
                        Log.i(getClass().getSimpleName(), "[SHOP SECTION] 11");
                        // Selling needs the item unlocked for the current level and at least one
                        // full pack owned. It refunds the full pack price and removes one pack.
                        if (weapon >= 0 && lev >= Map.WEAPON_FIRST_LEVELS[weapon] && Saver.weaponsNum[weapon] >= Map.WEAPON_PER_PACK[weapon])
                        {
                            Log.i(getClass().getSimpleName(), "[SHOP SECTION] 12");
                            Saver.cash += Map.WEAPON_PRICES[weapon];
                            Saver.weaponsNum[weapon] -= Map.WEAPON_PER_PACK[weapon];
                            refreshShop();
                        }
                        if (perk >= 0 && lev >= Map.PERK_FIRST_LEVELS[perk] && Saver.perkNum[perk] >= Map.PERK_PER_PACK[perk])
                        {
                            Log.i(getClass().getSimpleName(), "[SHOP SECTION] 13");
                            Saver.cash += Map.PERK_PRICES[perk];
                            Saver.perkNum[perk] -= Map.PERK_PER_PACK[perk];
                            refreshShop();
                        }
                        break;
                    }
                    if (action == -DispManager.MKEY_RIGHT)
                    {
                        Log.i(getClass().getSimpleName(), "[SHOP SECTION] 14");
                        // Buying needs the item unlocked and enough cash. For example, a 100 kB
                        // pack of 5 with 250 kB in hand leaves 150 kB and adds 5 to the count.
                        if (weapon >= 0 && Saver.cash >= Map.WEAPON_PRICES[weapon] && lev >= Map.WEAPON_FIRST_LEVELS[weapon])
                        {
                            Log.i(getClass().getSimpleName(), "[SHOP SECTION] 15");
                            Saver.cash -= Map.WEAPON_PRICES[weapon];
                            Saver.weaponsNum[weapon] += Map.WEAPON_PER_PACK[weapon];
                            refreshShop();
                        }
                        if (perk >= 0 && Saver.cash >= Map.PERK_PRICES[perk] && lev >= Map.PERK_FIRST_LEVELS[perk])
                        {
                            Log.i(getClass().getSimpleName(), "[SHOP SECTION] 16");
                            Saver.cash -= Map.PERK_PRICES[perk];
                            Saver.perkNum[perk] += Map.PERK_PER_PACK[perk];
                            refreshShop();
                        }
                        break;
                    }
                    // Other keys stop here. Only a row choice shows the description screen below.
                    if (action < 0 && action != -DispManager.MKEY_LEFT_SOFT)
                        break;
                    Log.i(getClass().getSimpleName(), "[SHOP SECTION] 17");
                    Paintable logo;
                    // weapon details
                    if (weapon >= 0 && lev >= Map.WEAPON_FIRST_LEVELS[weapon])
                    {
                        Log.i(getClass().getSimpleName(), "[SHOP SECTION] 18");
                        logo = gameLogoSmall;
                        Paintable desc = new Paintable(Text.WEAPONS_DESC[weapon], Main.fontNormal, Graphics.LEFT, Main.smart ? DispManager.getManager().getScreenWidth() / 2 - TextDisplayer.X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN * 2);
                        int nameWidth = Main.smart ? DispManager.getManager().getScreenWidth() / 2 - TextDisplayer.X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN * 2;
                        Paintable longName = new Paintable(Text.WEAPON_LONG_NAMES[weapon], Main.fontBold, Graphics.LEFT, nameWidth - 2 - Map.weaponIcons[weapon].getWidth());
                        Paintable infoPanel = Paintable.createCompositionWithAutoResize();
                        infoPanel.addElement(0, 0, Map.weaponIcons[weapon]);
                        infoPanel.addElement(Map.weaponIcons[weapon].getWidth() + 2, Math.max(longName.getHeight(), Map.weaponIcons[weapon].getHeight()) / 2, longName, 36);
                        infoPanel.addElement(0, infoPanel.getHeight() + 12, desc);
                        infoPanel.addElement(0, infoPanel.getHeight() + 12, new Paintable(Text.WEAPON_PARAMS[weapon], Main.fontNormal, Graphics.LEFT,  Main.smart ? DispManager.getManager().getScreenWidth() / 2 - TextDisplayer.X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN * 2));
                        new TextDisplayer(infoPanel, this, createBgFullScreen(), new Paintable(Text.getText(Text.OK), Main.fontBold), logo).display();
                    }
                    // perk details
                    if (perk >= 0 && lev >= Map.PERK_FIRST_LEVELS[perk])
                    {
                        Log.i(getClass().getSimpleName(), "[SHOP SECTION] 19");
                        logo = gameLogoSmall;
                        Paintable desc = new Paintable(Text.PERKS_DESC[perk], Main.fontNormal, Graphics.LEFT, Main.smart ? DispManager.getManager().getScreenWidth() / 2 - TextDisplayer.X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN * 2);
                        Paintable longName = new Paintable(Text.PERK_LONG_NAMES[perk], Main.fontBold, Graphics.LEFT, Main.smart ? DispManager.getManager().getScreenWidth() / 2 - TextDisplayer.X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN * 2 - 2 - Map.perkIcons[perk].getWidth());
                        Paintable infoPanel = Paintable.createCompositionWithAutoResize();
                        infoPanel.addElement(0, 0, Map.perkIcons[perk]);
                        infoPanel.addElement(Map.perkIcons[perk].getWidth() + 2, Math.max(longName.getHeight(), Map.perkIcons[perk].getHeight()) / 2, longName, 36);
                        infoPanel.addElement(0, infoPanel.getHeight() + 12, desc);
                        infoPanel.addElement(0, infoPanel.getHeight() + 12, new Paintable(Text.PERK_PARAMS[perk], Main.fontNormal, Graphics.LEFT,  Main.smart ? DispManager.getManager().getScreenWidth() / 2 - TextDisplayer.X_MARGIN * 2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN * 2));
                        new TextDisplayer(infoPanel, this, createBgFullScreen(), new Paintable(Text.getText(Text.OK), Main.fontBold), logo).display();
                    }
                    break;
                }
                // selection is on a section header
                Log.i(getClass().getSimpleName(), "[SHOP SECTION] 10");
                // The selection is on a header, so the return skips the closing click sound.
                return;
            }
        }
        // The click plays for row choices and for soft keys that show a caption.
        if (action >= 0 || (action == -DispManager.MKEY_RIGHT_SOFT && rightSoft != null) || (action == -DispManager.MKEY_LEFT_SOFT && leftSoft != null))
            DispManager.fx.play(DispManager.soundMenu, 1, 1, 0, 0, 1.0f);
    }

    /**
     * Stores the screen's header, row backgrounds and soft key captions. A null soft key caption
     * means that key has no button in paint and no click sound in onChoose.
     */
    public void init(Paintable header, Paintable button, Paintable buttonSelected, Paintable leftSoft, Paintable rightSoft)
    {
        Log.i(Menu.class.getSimpleName(), "init 2");
        this.header = header;
        this.button = button;
        this.buttonSelected = buttonSelected;
        this.rightSoft = rightSoft;
        this.leftSoft = leftSoft;
    }

    /**
     * Image painted on the left side on smart layouts; onShow chooses it per type.
     */
    Paintable leftBg;

    /**
     * Rebuilds the shop header with the current cash and every row from Saver's counts, prices and
     * unlock levels. It runs on init, on show and after every buy or sell. When prev is not a Map,
     * each refresh also writes the current state to save slot 0. Errors are passed to
     * DispManager.reportError.
     */
    public void refreshShop()
    {
        Log.i(Menu.class.getSimpleName(), "refreshShop");
        try
        {
            hmargin = 0;
            int lev = Saver.episode * 5 + Saver.level;
            int y = 7;
            int barH = 1;
            int iconXoffset = 5;
            System.out.println("refreshShop " + getWidth() + " " + DispManager.getManager().getScreenWidth());
            if (!Main.smart)
                header = new Paintable(getWidth() * 8 / 10, Main.fontBold.getHeight() * 4 / 2 + 7);
            else
                header = new Paintable((DispManager.getManager().getScreenWidth()) * 4 / 10, Main.fontBold.getHeight() * 4 / 2 + 7);
            header.addElement(0, y, new Paintable(Text.getText(Text.YOUR_CASH), Main.fontBold));
            Paintable cashLabel = new Paintable(Saver.cash + "kB", Main.fontBold);
            header.addElement(header.getWidth() - cashLabel.getWidth(), y, cashLabel);
            header.addElement(0, header.getHeight() - barH, Paintable.createFilledRect(header.getWidth(), 1, 0x321E00));
            // element and label are allocated once: 11 weapon rows, 16 perk rows and 7 fixed rows
            // (three cash packs and four headers), 34 entries in all. Rows are then rebuilt in
            // place on every refresh, so pos and offset stay valid.
            if (element == null)
            {
                element = new Paintable[weaponIndexes.length + 7 + perkIndexes.length];
                label = new String[weaponIndexes.length + 7 + perkIndexes.length];
            }
            element[0] = new Paintable(header.getWidth(), Main.fontNormal.getHeight() * 2);
            element[0].addElement(1, 0, new Paintable(Text.getText(Text.ADD_TO_ACCOUNT), Main.fontNormal));
            element[0].addElement(header.getWidth(), 0, new Paintable("500 kB", Main.fontBold), 24);
            element[1] = new Paintable(header.getWidth(), Main.fontNormal.getHeight() * 2);
            element[1].addElement(1, 0, new Paintable(Text.getText(Text.ADD_TO_ACCOUNT), Main.fontNormal));
            element[1].addElement(header.getWidth(), 0, new Paintable("1500 kB", Main.fontBold), 24);
            element[2] = new Paintable(header.getWidth(), Main.fontNormal.getHeight() * 2);
            element[2].addElement(1, 0, new Paintable(Text.getText(Text.ADD_TO_ACCOUNT), Main.fontNormal));
            element[2].addElement(header.getWidth(), 0, new Paintable("5000 kB", Main.fontBold), 24);
            element[3] = new Paintable(header.getWidth(), Main.fontBold.getHeight() + 13);
            element[3].addElement(0, 6, new Paintable(Text.getText(Text.BASIC_WEAPON), Main.fontBold), 20);
            element[3].addElement(0, element[3].getHeight() - barH, Paintable.createFilledRect(element[3].getWidth(), 1, 0x321E00));
            label[3] = "sskip";
            // Rows 4..7 hold the basic weapons. At i = 4 the ADVANCED_WEAPON header takes row 8
            // and off becomes 5, so the remaining weapons fill rows 9..15.
            int off = 4;
            int i;
            for (i = 0; i < weaponIndexes.length; i++)
            {
                int w = weaponIndexes[i];
                if (i == basicWeapons)
                {
                    element[i + off] = new Paintable(header.getWidth(), Main.fontBold.getHeight() + 13);
                    element[i + off].addElement(0, 6, new Paintable(Text.getText(Text.ADVANCED_WEAPON), Main.fontBold), 20);
                    element[i + off].addElement(0, element[i + off].getHeight() - barH, Paintable.createFilledRect(element[i + off].getWidth(), 1, 0x321E00));
                    label[i + off] = "sskip";
                    off++;
                }
                element[i + off] = new Paintable(header.getWidth(), Main.fontNormal.getHeight() * 2 + 5);
                // Locked items show their icon with an unavailable text and a lock, without price
                // or count.
                if (lev >= Map.WEAPON_FIRST_LEVELS[w])
                {
                    element[i + off].addElement(-iconXoffset, element[i + off].getHeight() / 2, Map.weaponIcons[w], 36);
                    element[i + off].addElement(Map.weaponIcons[w].getWidth() + 2, 0, new Paintable(Text.WEAPON_SHORT_NAMES[w], Main.fontNormal));
                    element[i + off].addElement(Map.weaponIcons[w].getWidth() + 2, Main.fontNormal.getHeight() + 2, new Paintable(Map.WEAPON_PRICES[w] + "kB/" + Map.WEAPON_PER_PACK[w], Main.fontNormal));
                    element[i + off].addElement(element[i + off].getWidth() - arrow.getWidth() - 2, element[i + off].getHeight() / 2, new Paintable(Saver.weaponsNum[w]+"", Main.fontBold), 40);
                }
                else
                {
                    element[i + off].addElement(element[i + off].getWidth(), element[i + off].getHeight() / 2, lock, 40);
                    element[i + off].addElement(Map.weaponIcons[w].getWidth() + 2, element[i + off].getHeight() / 2, new Paintable(Text.getText(Text.WEAPON_UNAVIABLE), Main.fontNormal), 36);
                    element[i + off].addElement(-iconXoffset, element[i + off].getHeight() / 2, Map.weaponIcons[w], 36);
                }
                element[i + off].addElement(0, element[i + off].getHeight() - barH, Paintable.createFilledRect(element[i + off].getWidth(), 1, 0x321E00));
            }
            // After the weapon loop off is 5, so adding 11 puts the DEFENCE header at row 16. The
            // perk rows then fill 17..24, the ADDONS header takes 25 and the rest fill 26..33.
            off += weaponIndexes.length;
            element[off] = new Paintable(header.getWidth(), Main.fontBold.getHeight() + 13);
            element[off].addElement(0, 6, new Paintable(Text.getText(Text.DEFENCE), Main.fontBold), 20);
            element[off].addElement(0, element[off].getHeight() - barH, Paintable.createFilledRect(element[3].getWidth(), 1, 0x321E00));
            label[off] = "sskip";
            off++;
            for (i = 0; i < perkIndexes.length; i++)
            {
                int w = perkIndexes[i];
                if (i == defencePerks)
                {
                    element[i + off] = new Paintable(header.getWidth(), Main.fontBold.getHeight() + 13);
                    element[i + off].addElement(0, 6, new Paintable(Text.getText(Text.ADDONS), Main.fontBold), 20);
                    element[i + off].addElement(0, element[i + off].getHeight() - barH, Paintable.createFilledRect(element[i + off].getWidth(), 1, 0x321E00));
                    label[i + off] = "sskip";
                    off++;
                }
                element[i + off] = new Paintable(header.getWidth(), Main.fontNormal.getHeight() * 2 + 5);
                if (lev >= Map.PERK_FIRST_LEVELS[w])
                {
                    element[i + off].addElement(-iconXoffset, element[i + off].getHeight() / 2, Map.perkIcons[w], 36);
                    element[i + off].addElement(Map.perkIcons[w].getWidth() + 2, 0, new Paintable(Text.PERK_SHORT_NAMES[w], Main.fontNormal));
                    element[i + off].addElement(Map.perkIcons[w].getWidth() + 2, Main.fontNormal.getHeight() + 2, new Paintable(Map.PERK_PRICES[w] + "kB/" + Map.PERK_PER_PACK[w], Main.fontNormal));
                    element[i + off].addElement(element[i + off].getWidth() - arrow.getWidth() - 2, element[i + off].getHeight() / 2, new Paintable(Saver.perkNum[w]+"", Main.fontBold), 40);
                }
                else
                {
                    element[i + off].addElement(element[i + off].getWidth(), element[i + off].getHeight() / 2, lock, 40);
                    element[i + off].addElement(Map.perkIcons[w].getWidth() + 2, element[i + off].getHeight() / 2, new Paintable(Text.getText(Text.PERK_UNAVIABLE), Main.fontNormal), 36);
                    element[i + off].addElement(-iconXoffset, element[i + off].getHeight() / 2, Map.perkIcons[w], 36);
                }
                element[i + off].addElement(0, element[i + off].getHeight() - barH, Paintable.createFilledRect(element[i + off].getWidth(), 1, 0x321E00));
            }
            // Non-header rows have no label yet; "" makes them selectable and safe for startsWith.
            for (i = 0; i < label.length; i++)
                if (label[i] == null)
                    label[i] = "";

            if (!(prev instanceof Map))
                Saver.save(0, Saver.episode, Saver.level, Saver.weaponsNum, Saver.perkNum, Saver.cash, Saver.hp, Saver.armor);
        }
        catch (Throwable e)
        {
            DispManager.reportError(new Exception(e.toString() + "\nMenu::refreshShop()"));
        }
    }

    /**
     * Rewrites the MUSIC and VIBRA rows with their current values. MUSIC shows the 1..10 level
     * when volume control is supported, otherwise ON, and OFF at level 0.
     */
    public void refreshOptions()
    {
        Log.i(Menu.class.getSimpleName(), "refreshOptions");
        for (int i = 0; i < label.length; i++)
        {
            if (label[i].startsWith(Text.getText(Text.MUSIC)))
            {
                if (Saver.getSound() != 0)
                    element[i] = new Paintable(Text.getText(Text.MUSIC) + ": " + (DispManager.supportsVolumeControl() ? ("" + Saver.getSound()) : Text.getText(Text.ON)), Main.fontBold);
                else
                    element[i] = new Paintable(Text.getText(Text.MUSIC) + ": " + Text.getText(Text.OFF), Main.fontBold);
            }
            if (label[i].startsWith(Text.getText(Text.VIBRA)))
                element[i] = new Paintable(Text.getText(Text.VIBRA) + ": " + Text.getText(Saver.getVibra() ? Text.ON : Text.OFF), Main.fontBold);
        }
    }

    /**
     * Sums the row heights and gaps above index. With heights 40, 30 and 30 and hmargin 7, row 3
     * starts at 121.
     */
    protected int getElementY(int index)
    {
        int y = 0;
        for (int i = 0; i < index; i++)
            y += getElementHeight(i) + hmargin;
        return y;
    }

    /**
     * The total height is the rows plus 3 px, plus 1.5 button heights when any soft key exists,
     * plus the header and height/40 when there is a header.
     */
    protected int getContentHeight()
    {
        return (leftSoft != null || rightSoft != null ? button.getHeight() * 3 / 2 : 0) + getElementsHeight() + 3 + (header != null ? header.getHeight() + height / 40 : 0);
    }

    /**
     * Shop and SkyCash rows use their own height, and country rows add 3 px. Other rows are at
     * least as tall as the row button, with 5 px standing in for a missing element or button.
     */
    protected int getElementHeight(int i)
    {
        return 
                type == SHOP ? 
                    element[i].getHeight() : 
                    type == CHANGE_COUNTRY ? 
                    element[i].getHeight() + 3 : 
                    type == SKYCASH_PAY_SCREEN ? 
                        element[i].getHeight() : 
                        Math.max(element[i] != null ? element[i].getHeight() : 5, button != null ? button.getHeight() : 5);
    }

    /**
     * The bottom of the last row, or 0 when there are no rows.
     */
    protected int getElementsHeight()
    {
        return element.length == 0 ? 0 : getElementY(element.length - 1) + getElementHeight(element.length - 1);
    }

    /**
     * Draws the background, the header, the scrolled and clipped rows, the scroll bar and the soft
     * keys. It also resolves pointer input: press selects or activates rows, current drives the
     * shop's plus/minus drag, and the release point p triggers the soft keys. width is temporarily
     * halved on smart layouts and set back from bg at the end, and th computed here is used by up,
     * down and the scroll code.
     */
    public void paint(Graphics g)
    {
        // The offsets that centre a menu narrower or shorter than the screen.
        int tx = (DispManager.getManager().getScreenWidth() - width) / 2;
        int ty = (DispManager.getManager().getScreenHeight() - height) / 2;
        if (Main.smart)
        {
            // Full smart menus paint the full-screen background and the left image, then shift the
            // origin to 9/20 of the background width so the list sits on the right. The pause and
            // lost boxes are centred instead.
            if (type != PAUSE && type != PAUSE_OPTIONS && type != LOST)
            {
                bg.paint(g, 0, 0, 20);
                if (type == SHOP)
                {
                    int t = Math.max(Paintable.createFromResMan(RH.ramka_pion_png).getWidth(), (getWidth() / 2 - leftBg.getWidth()) / 2);
                    leftBg.paint(g, t, getHeight() / 2, 36);
                }
                tx = bg.getWidth()*9/20;
                width /= 2;
                g.translate(tx,ty);
            }
            else
            {
                g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
                bg.paint(g, 0, 0, 20);
            }
        }
        else
        {
            g.translate(tx, ty);
            bg.paint(g, 0, 0, 20);
        }
        
        int y = Main.fontBold.getHeight();
        if (!Main.smart)
            y = 0;
        // On full smart menus the list starts below the frame image, at 5/4 of its height.
        if (Main.smart && type != PAUSE && type != PAUSE_OPTIONS && type != LOST)
            y = Paintable.createFromResMan(RH.ramka_poziom_png).getHeight() * 5/4;
        int yForOptions = 0;
        // On small screens the options rows are moved down towards the middle of the menu.
        if (type == OPTIONS && !Main.big)
            yForOptions = height / 2 - (buttonBig.getHeight() + getElementsHeight());
        // While a send runs only the header and the text are drawn. The dots count 0..3 and change
        // every 250 ms.
        if (isSending)
        {
            if (!Main.smart)
            {
                if (header != null)
                    header.paint(g, getWidth() >> 1, y, 80);
                String s = Text.getText(Text.SENDING);
                int w = Main.fontBold.getStringWidth(s);
                long t = (System.currentTimeMillis() / 250) % 4;
                for (int i = 0; i < t; i++)
                    s += '.';
                Main.fontBold.write(g, s, (getWidth() - w) / 2, (getHeight()) / 2, 36);
            }
            else
            {            
                if (header != null)
                    header.paint(g, -tx + width, y, 80);
                String s = Text.getText(Text.SENDING);
                int w = Main.fontBold.getStringWidth(s);
                long t = (System.currentTimeMillis() / 250) % 4;
                for (int i = 0; i < t; i++)
                    s += '.';
                Main.fontBold.write(g, s, ((-tx + width)/2 - w) / 2, (getHeight()) / 2, 36);
                if (bg.getWidth() == DispManager.getManager().getScreenWidth()) 
                    width = bg.getWidth();
            }
            return;
        }
        if (header != null)
        {
            if (type == Menu.SHOP || type == PAUSE || type == PAUSE_OPTIONS || Main.big || type == LOST)
                header.paint(g, width >> 1, y, 80);
            else
                header.paint(g, -tx + width, y, 80);
            y += header.getHeight() + Main.fontBold.getHeight() / 2;
        }
        super.paint(g);
        
        // th is the height left for the rows below the header, minus 12 px on non-smart layouts
        // and minus 1.5 big button heights when a soft key exists.
        th = Main.smart ? height - y : height - y - 12;
        if (leftSoft != null || rightSoft != null)
            th -= buttonBig.getHeight() * 3 / 2;
        // A scroll bar appears only when the rows are taller than th, so max is always positive in
        // paintScroll.
        if (getElementsHeight() > th)
        {
            int max = getElementsHeight() - th;
            if (bg.getWidth() == DispManager.getManager().getScreenWidth())
                paintScroll( g, (bg.getWidth() - g.getTranslateX()) - scrollSelector.getWidth() - 2, y, th, offset, max);
            else
                paintScroll( g, getWidth() - scrollSelector.getWidth() - 2, y, th, offset, max);                
        }

        DispManager.saveClip(g);
        // The clip keeps the rows inside the list area.
        g.clipRect(-tx, y - 1, DispManager.getManager().getScreenWidth(), th + 2);
        int sy;
        if (type == OPTIONS)
        {
            sy = y + yForOptions;
        }
        else
        {
            sy = y - 1;
        }
        
        // The rows are drawn shifted up by offset. Pointer positions are compared with offset
        // added, because they are in unscrolled coordinates.
        g.translate(0, -offset);
        for (int i = 0; i < num; i++)
        {
            // A press that lands on a selectable row inside the list area selects it. A press on
            // the row already selected activates it instead.
            if (press != null && (label[i] == null || !label[i].startsWith("sskip") && !label[i].startsWith("skip")) && press.y >= sy && press.y <= th + sy + 2
                    && press.x <= width - buttonBig.getWidth() / 2 && press.x <= width + buttonBig.getWidth() / 2 && press.y + offset >= y + yForOptions && press.y + offset < getElementHeight(i) + y + yForOptions)
            {
                if (pos == i)
                {
                    // On a selected shop item row, horizontal dragging steps the count. Each 15 px
                    // the pointer has moved right of the press point sends a press-release pair of
                    // code 567890, and each 15 px to the left sends 456789. press.x advances by 15
                    // each time, so each step fires once.
                    if(type == SHOP && pos>=3){//TO HANDLE PLUS AND MINUS BUTTON
                        if(current!=null){
                            int dx = 15;
                            while(current.x - press.x > dx){
                                press.x += dx;
                                Log.i(getClass().getSimpleName(), "[1] Before KEY_PRESSED");
                                keyPressed(567890);
                                keyReleased(567890);
                            }
                            while(press.x - current.x > dx){
                                press.x -= dx;
                                Log.i(getClass().getSimpleName(), "[2] Before KEY_PRESSED");
                                keyPressed(456789);
                                keyReleased(456789);
                            }
                        }
                    }
                    else{// selected item tapped again
                        // A second tap on the selected row is passed to the manager as key code
                        // 123456, and press is cleared so that it acts only once.
                        DispManager.getManager().keyPressed(123456);
                        DispManager.getManager().keyReleased(123456);
                        press = null;
                    }
                }
                else
                {
                    pos = i;
                    press = null;
                }
            }

            // Row backgrounds are drawn for every row except "input" and "skip" rows.
            if (label != null && label[i] != null && !label[i].startsWith("input") && !label[i].startsWith("skip"))
            {
                Paintable itemBg;
                if (i == pos)
                    itemBg = buttonSelected;
                else
                    itemBg = button;
                if (itemBg != null)
                    if (type != PAUSE && type != PAUSE_OPTIONS && type != LOST)
                        if (Main.big)
                            itemBg.paint(g, width >> 1, getElementHeight(i) / 2 + y, 96);
                        else
                            itemBg.paint(g, -tx + width, getElementHeight(i) / 2 + y + yForOptions, 96);
                    else
                        itemBg.paint(g, width >> 1, getElementHeight(i) / 2 + y, 96);
            }

            // The field outline of the selected SEND_RESULT row is drawn red and the others black.
            // The accept row keeps its outline in child 3.
            if (type == SEND_RESULT && i > 0)
            {
                if (i < 3)
                {
                    Paintable field = (Paintable) element[i].elements.elementAt(2);
                    field.setRgb(i == pos ? 0xFF0000 : 0);
                }
                else
                {
                    Paintable field = (Paintable) element[i].elements.elementAt(3);
                    field.setRgb(i == pos ? 0xFF0000 : 0);
                }
            }
            // On the SkyCash screen, child 1 of each input row is the part recoloured red when the
            // row is selected.
            if (type == SKYCASH_PAY_SCREEN && label[i].startsWith("input"))
            {
                Paintable field = (Paintable) element[i].elements.elementAt(1);
                field.setRgb(i == pos ? 0xFF0000 : 0);
            }
            if (type != SHOP && type != CHANGE_COUNTRY)
            {
                if (type != PAUSE && type != PAUSE_OPTIONS && type != LOST)
                    if (Main.big)
                        element[i].paint(g, width >> 1, getElementHeight(i) / 2 + y, 96);
                    else
                        element[i].paint(g, -tx + width, getElementHeight(i) / 2 + y + yForOptions, 96);
                else
                    element[i].paint(g, width >> 1, getElementHeight(i) / 2 + y, 96);
            }
            else
            {
                // Shop and country rows are drawn from the top and centred, and the selected one
                // gets a purple rounded box with a black outline.
                if (i == pos)
                {
                    g.setColor(SHOP_COLOR);
                    g.fillRoundRect((width - element[i].getWidth() >> 1) - 4, y - 1, element[i].getWidth() + 8, getElementHeight(i), 3, 3);
                    g.setColor(0x000000);
                    g.drawRoundRect((width - element[i].getWidth() >> 1) - 4, y - 1, element[i].getWidth() + 8, getElementHeight(i), 3, 3);
                }
                element[i].paint(g, width >> 1, y, 80);
            }
            // The selected shop row's item is worked out again with the same mapping as onChoose,
            // to decide which buy/sell hints to draw.
            if (type == SHOP && i == pos)
            {
                int weapon = -1, perk = -1;
                int lev = Saver.episode * 5 + Saver.level;
                if (pos > 3 && pos < 16)
                {
                    int t = pos - 3 - 1;
                    if (t != basicWeapons)
                    {
                        if (t > basicWeapons)
                            t--;
                        t = weaponIndexes[t];
                        weapon = t;
                    }
                }
                else
                    if (pos >= 17 && pos <= 34)
                    {
                        int t = pos - 3 - 3 - 11;
                        if (t != defencePerks)
                        {
                            if (t > defencePerks)
                                t--;
                            t = perkIndexes[t];
                            perk = t;
                        }
                    }
                // Without a pointer, arrows show only the possible actions: a buy arrow when the
                // pack is affordable and a sell arrow when a full pack is owned.
                if (i > 3 && (weapon >= 0 && Map.WEAPON_FIRST_LEVELS[weapon] <= lev || perk >= 0 && Map.PERK_FIRST_LEVELS[perk] <= lev))
                    if (!DispManager.usesPointer)
                    {
                        if (weapon >= 0 && Map.WEAPON_PRICES[weapon] <= Saver.cash || perk >= 0 && Map.PERK_PRICES[perk] <= Saver.cash)
                        {
                            arrow.setMirror(true);
                            arrow.paint(g, (width + element[i].getWidth() >> 1) - arrow.getWidth(), getElementHeight(i) / 2 + y, 36);
                        }
                        if (weapon >= 0 && Saver.weaponsNum[weapon] >= Map.WEAPON_PER_PACK[weapon] || perk >= 0 && Saver.perkNum[perk] >= Map.PERK_PER_PACK[perk])
                        {
                            arrow.setMirror(false);
                            arrow.paint(g, (width + element[i].getWidth() >> 1) - Main.fontNormal.getCharWidth('0') * 3 - arrow.getWidth() * 2, getElementHeight(i) / 2 + y, 40);
                        }
                    }
                    else
                    {
                        if (!Main.smart)
                        {
                            Paintable sel = Paintable.createFromResMan(RH.arro_sel_small_png);
                            sel.setMirror(false);
                            // The arrows slide outward from the centre: (ms*23/1500)%23 moves them
                            // from 0 to 22 px over 1.5 s and then repeats.
                            sel.paint(g, (width >> 1) + 3 + (int) ((System.currentTimeMillis() * 23 / 1500) % 23), getElementHeight(i) / 2 + y, 36);
                            sel.setMirror(true);
                            sel.paint(g, (width >> 1) - 3 - (int) ((System.currentTimeMillis() * 23 / 1500) % 23), getElementHeight(i) / 2 + y, 40);
                        }
                        else
                        {
                            // On smart layouts a plus and a minus button are drawn left of the
                            // selected row. A touch on either, or a pointer held within 20 px of
                            // plus, shows it pressed.
                            Paintable btn = Paintable.createFromResMan(RH.button_sklep_png);
                            int bty = y + (getElementHeight(i)-btn.getHeight())/2;

                            btn.paint(g, 0, bty, 24);
                            
                            int btx = (btn.getWidth()-Paintable.createFromResMan(RH.btn_minus_uns_png).getWidth()>>1)-btn.getWidth();
                            Paintable plusMinusButton = Paintable.createFromResMan(RH.btn_plus_uns_png);
                            int tty = btn.getHeight()/4+bty-plusMinusButton.getHeight()/2;
                            if(press!=null && press.x >= btx && press.x <= plusMinusButton.getWidth()+btx && press.y + offset >= tty && press.y + offset <= plusMinusButton.getHeight()+tty || current!=null && current.x >= (btx-20) && current.x <= plusMinusButton.getWidth()+btx+20 && current.y + offset >= tty-20 && current.y + offset <= plusMinusButton.getHeight()+tty){
                                plusMinusButton = Paintable.createFromResMan(RH.btn_plus_sel_png);
                                if(press != null){
                                    Log.i(getClass().getSimpleName(), "[1] Before ON CHOOSE");
                                    press = null;
                                }
                            }
                            if(plusPressed)
                                plusMinusButton = Paintable.createFromResMan(RH.btn_plus_sel_png);
                            plusMinusButton.paint(g, btx, tty, 20);
                            // The plus hit area is widened by 20 px on both sides and stored in
                            // scrolled coordinates for pointerPressed.
                            plusRect.set(btx-20, tty, plusMinusButton.getWidth()+btx+20, plusMinusButton.getHeight()+tty);

                            tty = btn.getHeight()*3/4+bty-plusMinusButton.getHeight()/2;
                            plusMinusButton = Paintable.createFromResMan(RH.btn_minus_uns_png);
                            if(press!=null && press.x >= btx && press.x <= plusMinusButton.getWidth()+btx && press.y + offset >= tty && press.y + offset <= plusMinusButton.getHeight()+tty || current!=null && current.x >= btx && current.x <= plusMinusButton.getWidth()+btx && current.y + offset >= tty && current.y + offset <= plusMinusButton.getHeight()+tty){
                                plusMinusButton = Paintable.createFromResMan(RH.btn_minus_sel_png);
                                if(press != null){
                                    Log.i(getClass().getSimpleName(), "[2] Before ON CHOOSE");
                                    press = null;
                                }
                            }
                            if(minusPressed)
                                plusMinusButton = Paintable.createFromResMan(RH.btn_minus_sel_png);
                            plusMinusButton.paint(g, btx, tty, 20);
                            minusRect.set(btx-20, tty, plusMinusButton.getWidth()+btx+20, plusMinusButton.getHeight()+tty);
                        }
                    }
            }
            y += getElementHeight(i) + hmargin;
        }
        g.translate(0, +offset);
        DispManager.loadClip(g);
        // Undoes the halving of width for smart layouts, and the origin goes back to the screen
        // corner for the soft keys.
        width = bg.getWidth();
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        
        // Soft key layout: r is the right edge of the left button and l the left edge of the right
        // button. On smart layouts both move inward by half a button height and are raised by 1.5
        // button heights, less 10 px and a big button's height.
        int r = 0;
        Paintable pr = null;
        if (leftSoft != null)
            pr = buttonSmall;
        if (pr != null)
            r = pr.getWidth() + 3;
        int l = getWidth();
        Paintable pl = null;
        if (rightSoft != null)
            pl = buttonSmall;
        if (pl != null)
            l = getWidth() - pl.getWidth() - 3;
        int hy = 0;
        if (pr != null && !Main.smart)
            hy = pr.getHeight() / 2;
        if (pl != null && !Main.smart)
            hy = pl.getHeight() / 2;
        
        Paintable pt = pr;
        if (pl != null && Main.smart)
            pt = pl;
        if (pt != null && Main.smart)
        {            
            hy = pt.getHeight()*3 / 2;
            r += pt.getHeight()/2;
            l -= pt.getHeight()/2;
        }
        hy -= 10;
        if (Main.smart)
            hy -= buttonBig.getHeight();//more down
        // If the two buttons would overlap, both are pulled apart by half the overlap plus 2 px.
        if(r > l){
            int d = r - l;
            r-=d/2+2;
            l+=d/2+2;
        }
        int left=r;
        int right=l;
        if(pr!=null){
            left = pr.getWidth()/2-pr.getWidth()/10;
            right = getWidth()-pr.getWidth()/2+pr.getWidth()/10;
        }
        if(pl!=null && pr == null){
            left = pl.getWidth()/2-pl.getWidth()/10;
            right = getWidth()-pl.getWidth()/2+pl.getWidth()/10;
        }
        int dy = 0;
        // The pointer points were shifted into list coordinates on input, so here they are moved
        // back into screen coordinates to test the soft keys. The lines after the soft keys undo
        // this.
        if(Main.smart && p!=null && type != PAUSE && type != PAUSE_OPTIONS && type != LOST)
            p.x+=bg.getWidth()*9/20;
        if(Main.smart && current!=null && type != PAUSE && type != PAUSE_OPTIONS && type != LOST)
            current.x+=bg.getWidth()*9/20;
        if (pr != null)
        {
            // A release over the left button fires the left soft key. Because p is cleared at the
            // end of paint, each release fires once.
            if (p != null && p.x <= r && p.x > r - pr.getWidth() && p.y > getHeight() - hy - pr.getHeight())
            {
                Log.i(getClass().getSimpleName(), "[3] Before ON CHOOSE");
                onChoose(-DispManager.MKEY_LEFT_SOFT);
                press = null;
            }
            
            if(Main.smart && !Main.R_480x){
                if(current!=null && current.x <= r && current.x > r - pr.getWidth() && current.y > getHeight() - hy - pr.getHeight())
                    Paintable.createFromResMan(RH.button_select_png).paint(g, left, getHeight() - hy, 66);
                else
                    pr.paint(g, left, getHeight() - hy, 66);
                leftSoft.paint(g, left, getHeight() - pr.getHeight() / 2 - hy + dy, 96);
            }
            else{
                if(current!=null && current.x <= r && current.x > r - pr.getWidth() && current.y > getHeight() - hy - pr.getHeight())
                    Paintable.createFromResMan(RH.button_select_png).paint(g, r, getHeight() - hy, 10);
                else
                    pr.paint(g, r, getHeight() - hy, 10);
                leftSoft.paint(g, r - pr.getWidth() / 2, getHeight() - pr.getHeight() / 2 - hy + dy, 96);
            }
        }
        if (pl != null)
        {
            if (p != null && p.x >= l && p.x < pl.getWidth() + l && p.y > getHeight() - hy - pl.getHeight())
            {
                Log.i(getClass().getSimpleName(), "[4] Before ON CHOOSE");
                onChoose(-DispManager.MKEY_RIGHT_SOFT);
                press = null;
            }
            if(Main.smart && !Main.R_480x){
                if(current!=null && current.x >= l && current.x < pl.getWidth() + l && current.y > getHeight() - hy - pl.getHeight())
                    Paintable.createFromResMan(RH.button_select_png).paint(g, right, getHeight() - hy, 66);
                else
                    pl.paint(g, right, getHeight() - hy, 66);
                rightSoft.paint(g, right, getHeight() - pl.getHeight() / 2 - hy + dy, 96);
            }
            else{
                if(current!=null && current.x >= l && current.x < pl.getWidth() + l && current.y > getHeight() - hy - pl.getHeight())
                    Paintable.createFromResMan(RH.button_select_png).paint(g, l, getHeight() - hy, 6);
                else
                    pl.paint(g, l, getHeight() - hy, 6);
                rightSoft.paint(g, pl.getWidth() / 2 + l, getHeight() - pl.getHeight() / 2 - hy + dy, 96);
            }
        }
        // In the pause screens, a press in the bottom-right corner area, three pause buttons wide
        // and high, resumes prev.
        if ((type == PAUSE || type == PAUSE_OPTIONS) && prev != null && press != null && press.x + tx > getWidth() - Paintable.createFromResMan(RH.pause_btn_png).getWidth() * 3 && press.y + ty > getHeight() - Paintable.createFromResMan(RH.pause_btn_png).getHeight() * 3)
            prev.display();
        
        if(Main.smart && p!=null && type != PAUSE && type != PAUSE_OPTIONS && type != LOST)
            p.x-=bg.getWidth()*9/20;
        if(Main.smart && current!=null && type != PAUSE && type != PAUSE_OPTIONS && type != LOST)
            current.x-=bg.getWidth()*9/20;
            
        // p is consumed here, so a release is acted on in only one frame.
        p = null;
        width = bg.getWidth();
        if(Main.smart){
            width = bg.getWidth();
        }
    }

    /**
     * Moves the selection or scroll up. If the previous selectable row is fully visible, it is
     * selected. Otherwise the list scrolls up by at most maxStep and the selection follows the row
     * under the scroll probe. A row directly under an "sskip" header moves two rows up, past the
     * header.
     */
    private void up()
    {
        Log.i(Menu.class.getSimpleName(), "up");
        if (element.length > 0)
        {
            int step = Math.min(getElementHeight(cursorPos), maxStep);
            // The probe steps up by the current row height, capped at maxStep and never below 0.
            cursor = Math.max(0, offset - hmargin - step);
            // in the shop the first row after a section header is not left upwards this way
            if (pos <= 0 || pos >= 2 || !label[pos - 1].startsWith("sskip"))
            {
                // The header is stepped over: pos moves two rows up and the list scrolls only as
                // far as needed to show it, clamped to 0..getElementsHeight()-th.
                if (pos >= 2 && label[pos - 1].startsWith("sskip"))
                {
                    pos -= 2;
                    cursorPos = pos;
                    cursor = getElementY(pos);
                    if (cursor < offset)
                        offset = cursor;
                    offset = Math.max(0, Math.min(offset, getElementsHeight() - th));                    
                }
                else
                {
                    // The search goes back to the nearest row not labelled "skip"; row 0 is never
                    // chosen this way.
                    int t = pos - 1;
                    while (t > 0 && label[t].startsWith("skip"))
                        t--;

                    if (t > 0 && !label[cursorPos].startsWith("skip") && (getElementY(t) >= offset))
                    {
                        cursorPos = t;
                        pos = t;
                        cursor = getElementY(t);
                    }
                    else
                    {
                        // When the probe has reached the top of cursorPos, the probe moves to the
                        // row above. Headers are passed over and the selection follows only onto
                        // selectable rows.
                        if (cursorPos > 0 && cursor <= getElementY(cursorPos))
                        {
                            cursorPos--;
                            if (!label[cursorPos].startsWith("skip"))
                                cursor = getElementY(cursorPos);
                        }

                        if (label[cursorPos].startsWith("sskip") && cursorPos > 0)
                        {
                            cursorPos -= 1;
                            cursor = getElementY(cursorPos);

                        }

                        if (label[cursorPos] != null && !label[cursorPos].startsWith("skip"))
                            pos = cursorPos;
                        if (offset > cursor)
                            offset = cursor;
                    }
                }
            }
        }
    }

    /**
     * Moves the selection or scroll down, mirroring up. The next selectable row is selected if it
     * fits fully in view. Otherwise the list scrolls by at most maxStep, so tall "skip" panels are
     * read in steps. An "sskip" header below the selection is jumped over with pos += 2.
     */
    private void down()
    {
        Log.i(getClass().getSimpleName(), "DOWN");
        if (element.length > 0)
        {
            // Jumping over the header, the scroll moves just enough for the bottom of the new row
            // to be visible, clamped to the scroll range.
            if ((pos + 1 < element.length && label[pos + 1].startsWith("sskip")))
            {
                pos += 2;
                cursorPos = pos;
                cursor = getElementY(pos) + getElementHeight(pos);
                if (cursor - th > offset)
                    offset = cursor - th;
                offset = Math.max(0, Math.min(offset, getElementsHeight() - th));
            }
            else
            {
                // The scan skips "skip" panels to the next selectable row, then checks that its
                // bottom lies within offset + th.
                int t = pos + 1;
                while (t < element.length && label[t].startsWith("skip"))
                    t++;
                if (t < element.length && !label[t].startsWith("skip") && getElementY(t) + getElementHeight(t) <= offset + th)
                {
                    cursorPos = t;
                    pos = t;
                    cursor = getElementY(t) + getElementHeight(t) - th;
                }
                else
                {
                    if (label[cursorPos].startsWith("skip"))
                    {
                        if (cursorPos < element.length - 1 && !label[cursorPos + 1].startsWith("skip") && offset + th >= getElementY(cursorPos) + getElementHeight(cursorPos))
                        {

                            cursorPos++;
                            cursor = getElementY(cursorPos);
                        }
                    }
                    // The probe advances by the row height, capped at maxStep, and moves to the
                    // next row once it passes that row's top.
                    int step = Math.min(getElementHeight(cursorPos), maxStep);
                    cursor = Math.min(getElementsHeight(), cursor + hmargin + step);
                    if (cursorPos < element.length - 1 && cursor >= getElementY(cursorPos + 1))
                        cursorPos++;

                    if (label[cursorPos].startsWith("skip"))
                    {
                        if (cursorPos < element.length - 1 && !label[cursorPos + 1].startsWith("skip") && offset + th >= getElementY(cursorPos) + getElementHeight(cursorPos))
                        {

                            cursorPos++;
                            cursor = getElementY(cursorPos);
                        }
                    }

                    if (label[cursorPos].startsWith("sskip"))
                        cursorPos++;
                    if (!label[cursorPos].startsWith("skip"))
                    {
                        pos = cursorPos;
                        cursor = getElementY(cursorPos);
                    }

                    if (label[cursorPos].startsWith("skip"))
                    {
                        offset = cursor;
                        offset = Math.max(0, Math.min(cursor, getElementsHeight() - th));
                    }
                    // If the new selection still overflows the view, the scroll is set so its
                    // bottom edge touches the bottom of the list area.
                    if (!label[cursorPos].startsWith("skip") && getElementY(cursorPos) + getElementHeight(cursorPos) > offset + th)
                    {
                        cursorPos = pos;
                        offset = Math.max(0, Math.min(getElementY(cursorPos) + getElementHeight(cursorPos) - th, getElementsHeight() - th));
                    }
                }
            }
        }
    }

    /**
     * Visible list height, computed in paint. It stays 0 until the first paint.
     */
    int th;
    
    /**
     * Scroll inertia in fixed point: update adds dragMove >> 10 pixels to offset. For example,
     * 5120 scrolls 5 px per frame.
     */
    int dragMove = 0;

    /**
     * Applies scroll inertia while no pointer is held, runs the base update and repeats a held key
     * in the shop and country list. It also switches the shop's left soft key caption between BUY
     * on cash rows and DESCRIPTION elsewhere.
     */
    public void update(int time)
    {
        // Friction: a 50 ms frame takes 6 units off dragMove, and anything smaller than that step
        // stops it outright.
        if (Math.abs(dragMove) < time*Menu.DRAG_FRICTION/1000)
            dragMove = 0;
        dragMove -= DispManager.sgn(dragMove) * time * Menu.DRAG_FRICTION/1000;
        int to = offset;
            if (pressCopy == null)
            {
                offset += dragMove >> 10;
                offset = Math.max(0, Math.min(getElementsHeight() - th, offset));
                // Inertia also ends once the clamp stops the list moving.
                if (to == offset)
                    dragMove = 0;
            }
        super.update(time);

        // key auto-repeat in the shop and the country list
        if ((type == Menu.CHANGE_COUNTRY || type == Menu.SHOP ) && keyPressed != 0 && gameTime - keyPressTime >= 1000 && (gameTime / 200) != ((gameTime - time) / 200))
        {
            // After 1 s held, the key repeats whenever gameTime crosses a 200 ms boundary, for
            // example between 2190 and 2210. keyPressTime is restored because keyPressed sets it
            // to gameTime, which would restart the 1 s delay.
            int t = keyPressTime;
            Log.i(getClass().getSimpleName(), "[3] Before KEY_PRESSED");
            keyPressed(keyPressed);
            keyPressTime = t;
        }
        if(type == SHOP){
            if(pos<3){
                leftSoft = new Paintable(Text.getText(Text.BUY), Main.fontBoldRed);
            }
            else{
                leftSoft = new Paintable(Text.getText(Text.DESCRIPTION), Main.fontBold);                
            }
        }
    }

    /**
     * current is the pointer while down, and press the unconsumed press point, cleared by paint
     * once acted on. pressCopy keeps the press point for drag direction, and p is the release
     * point consumed by paint. All are in list coordinates.
     */
    Point current, p, press;
    Point pressCopy;
    private boolean plusPressed = false;
    private boolean minusPressed = false;
    /**
     * Converts the touch to list coordinates and, in the shop, treats a touch on the plus or minus
     * area as a buy or sell. Any other touch starts a press that paint resolves and stops inertia.
     */
    public void pointerPressed(int x, int y)
    {
        // The centring offsets are subtracted, then on smart full-width menus 9/20 of the
        // background width. This matches the translation paint applies.
        x = x - (DispManager.getManager().getScreenWidth() - getWidth())/2;
        y = y - (DispManager.getManager().getScreenHeight() - getHeight())/2;
        int x2 = x;
        if (Main.smart)
            if (bg.getWidth() == DispManager.getManager().getScreenWidth()) 
                x = x - bg.getWidth()*9/20;
        Log.i(getClass().getSimpleName(), "***************\n" +
                "pointerPressed 2 x/x2:"+x+"/"+x2+"| y/y2:"+y+"/"+y+"| " +
                "type:"+type+"| pos:"+pos+" | offset="+offset);
          
        if(type == SHOP){
            // The rects are stored in scrolled coordinates, hence y + offset. Plus acts as the
            // right key (buy) and minus as the left key (sell).
            if(plusRect.contains(x, y+offset)){
                Log.i(getClass().getSimpleName(), "PLUS CLICKED !");
                plusPressed = true;
                DispManager.fx.play(DispManager.soundMenu, 1, 1, 0, 0, 1.0f);
                onChoose(-DispManager.MKEY_RIGHT);
            }
            else if(minusRect.contains(x, y+offset)){
                Log.i(getClass().getSimpleName(),"MINUS CLICKED !");
                minusPressed = true;
                DispManager.fx.play(DispManager.soundMenu, 1, 1, 0, 0, 1.0f);
                onChoose(-DispManager.MKEY_LEFT);
            }
            else{
                pressCopy = press = new Point(x, y);
                current = new Point(x, y);
                dragMove = 0;
            }
            Log.i(getClass().getSimpleName(),"pointerPressed 2 PLUS RECT left:"+plusRect.left+" | top: "+plusRect.top+" | right: "+plusRect.right+" | bottom: "+plusRect.bottom);
            Log.i(getClass().getSimpleName(),"pointerPressed 2 MINUS RECT left:"+minusRect.left+" | top: "+minusRect.top+" | right: "+minusRect.right+" | bottom: "+minusRect.bottom);            
        }
        else{
            pressCopy = press = new Point(x, y);
            current = new Point(x, y);
            dragMove = 0;
        }
    }

    /**
     * Ends the touch and stores the release point in p; paint tests it against the soft keys and
     * clears it. Clearing press first means a release never also counts as a row press.
     */
    public void pointerReleased(int x, int y)
    {
        x = x - (DispManager.getManager().getScreenWidth() - getWidth())/2;
        y = y - (DispManager.getManager().getScreenHeight() - getHeight())/2;
        if (Main.smart)
            if (bg.getWidth() == DispManager.getManager().getScreenWidth()) 
                x = x - bg.getWidth()*9/20;
        current = null;
        press = null;
        pressCopy = null;
        p = new Point(x, y);
        if(plusPressed){
            plusPressed = false;
        }
        if(minusPressed){
            minusPressed = false;
        }
    }

    /**
     * Scrolls the list by the vertical movement of the pointer, clamped to the scroll range.
     */
    public void pointerDragged(int x, int y)
    {
        Log.i(getClass().getSimpleName(), "pointerDragged x:"+x+"| y:"+y+"| type:"+type+"| pos:"+pos);
        x = x - (DispManager.getManager().getScreenWidth() - getWidth())/2;
        y = y - (DispManager.getManager().getScreenHeight() - getHeight())/2;
        if (Main.smart)
            if (bg.getWidth() == DispManager.getManager().getScreenWidth())
                x = x - bg.getWidth() * 9 / 20;

        // In the shop only mostly vertical drags, more than twice as far vertically as
        // horizontally from the press point, scroll the list. Horizontal drags are left for the
        // plus/minus stepping in paint.
        Log.i(getClass().getSimpleName(), "pointerDragged 2 x:"+x+"| y:"+y+"| type:"+type+"| pos:"+pos);
        // in the shop only mostly vertical drags scroll the list
        if (current != null && pressCopy!= null && (Math.abs(y - pressCopy.y) > Math.abs(x - pressCopy.x) * 2 || type != Menu.SHOP))
        {
            dragMove = 0;
            offset -= y - current.y;
            offset = Math.max(0, Math.min(getElementsHeight() - th, offset));
        }
        current = new Point(x, y);
    }

    /**
     * Held key code for auto-repeat in update; 0 means none.
     */
    int keyPressed;

    /**
     * gameTime when keyPressed was last pressed, used by update for the 1 s repeat delay.
     */
    int keyPressTime;

    public void keyReleased(int keyCode)
    {
        Log.i(Menu.class.getSimpleName(), "keyReleased");
        keyPressed = 0;
    }

    /**
     * Clears the held key so auto-repeat does not continue after the menu is hidden.
     */
    public void onHide()
    {
        Log.i(Menu.class.getSimpleName(), "onHide");
        keyPressed = 0;
    }

    /**
     * Ignores keys while a send runs and records the key and time for auto-repeat. Arrows and soft
     * keys become negated key ids for onChoose, up/down move the selection, NUM4/NUM6 act as
     * left/right, and FIRE/NUM5 choose the selected row.
     */
    public void keyPressed(int keyCode)
    {
        Log.i(Menu.class.getSimpleName(), "keyPressed");
        if (isSending)
            return;

        keyPressed = keyCode;
        keyPressTime = gameTime;
        switch (DispManager.translateKey(keyCode))
        {
            case DispManager.MKEY_LEFT:
            case DispManager.MKEY_RIGHT:
            case DispManager.MKEY_LEFT_SOFT:
            case DispManager.MKEY_RIGHT_SOFT:
            {
                Log.i(getClass().getSimpleName(), "[10] Before ON CHOOSE");
                onChoose(-DispManager.translateKey(keyCode));
                break;
            }
            case DispManager.MKEY_UP:
            case DispManager.MKEY_NUM2:
                up();
                break;

            case DispManager.MKEY_DOWN:
            case DispManager.MKEY_NUM8:
                down();
                break;

            case DispManager.MKEY_NUM4:
            {
                Log.i(getClass().getSimpleName(), "[8] Before ON CHOOSE");
                onChoose(-DispManager.MKEY_LEFT);
                break;
            }

            case DispManager.MKEY_NUM5:
            case DispManager.MKEY_FIRE:
            {
                Log.i(getClass().getSimpleName(), "[7] Before ON CHOOSE");
                onChoose(pos);
                break;
            }

            case DispManager.MKEY_NUM6:
            {
                Log.i(getClass().getSimpleName(), "[9] Before ON CHOOSE");
                onChoose(-DispManager.MKEY_RIGHT);
                break;
            }

        }
    }

    /**
     * Asks Main's handler, through a Message whose bundle has action 0, for text entry of the
     * given input type. The initial text comes from the in field that belongs to the selected row.
     * The entry comes back through onClick. keyPressed is cleared so no auto-repeat runs
     * meanwhile.
     */
    private void displayTextBox(int type)
    {
        keyPressed = 0;
        String s = "";

        // On SEND_RESULT row 1 is the nick and any other row the email. On SKYCASH_PAY_SCREEN rows
        // 2, 4 and 7 map to in1, in2 and in3.
        if (this.type == SEND_RESULT)
        {
            if (pos == 1)
                s = in1;
            else
                s = in2;
        }
        else if (this.type == REFER_A_FRIEND)
            s = in1;
        if(this.type == SKYCASH_PAY_SCREEN)
        {
            if (pos == 2)
                s = in1;
            else
                if (pos == 4)
                    s = in2;
                else
                    if (pos == 7)
                        s = in3;
        }

        Message msg = Message.obtain();

        Bundle bundle = new Bundle();
        bundle.putInt("action", 0);
        bundle.putInt("type", type);
        bundle.putString("OK_text", Text.getText(Text.OK));
        bundle.putString("Cancel_text", Text.getText(Text.CANCEL));
        bundle.putString("type_text", "");
        bundle.putString("text", s);
        msg.setData(bundle);
        Main.getHandle().handler.sendMessage(msg);
    }

    /**
     * Stores the nick and email through Saver.setForm and shows them in the field rows, cut to
     * fit. The usable width is the grey fill (child 1) minus 4 px, and the text is child 3.
     */
    void setSendResultTexts()
    {
        String s = in1;
        int w = ((Paintable) element[1].elements.elementAt(1)).getWidth() - 4;
        Saver.setForm(in1, in2);
        ImageFont font = ((Paintable) element[1].elements.elementAt(3)).font;
        // Characters are dropped from the end until the text plus "..." fits. For example, with 60
        // px available, a 70 px nick loses letters until the remainder and "..." measure 60 px or
        // less.
        if (font.getStringWidth(s) > w)
        {
            while (font.getStringWidth(s + "...") > w)
                s = s.substring(0, s.length() - 1);
            s += "...";
        }
        ((Paintable) element[1].elements.elementAt(3)).text = new String[] {s};
        s = in2;
        w = ((Paintable) element[2].elements.elementAt(1)).getWidth() - 4;
        Saver.setForm(in1, in2);

        font = ((Paintable) element[2].elements.elementAt(3)).font;
        if (font.getStringWidth(s) > w)
        {
            while (font.getStringWidth(s + "...") > w)
                s = s.substring(0, s.length() - 1);
            s += "...";
        }
        ((Paintable) element[2].elements.elementAt(3)).text = new String[] {s};
    }

    String SENT = "SMS_SENT";

    /**
     * Stores the text and number in the static fields the sender thread reads, then starts it at
     * minimum priority.
     */
    void sendSMS(String text, String number)
    {
        message = text;
        address = number;
        sender = new Thread(this);
        sender.setPriority(Thread.MIN_PRIORITY);
        sender.start();
    }

    /**
     * Body of the sender thread. isSending is set for the whole run, which blocks keys and
     * switches paint to the sending screen. Only PAYMENT_SCREEN and SHOP menus wait for a purchase
     * result, polling purchaseDone and purchaseCanceled once a second up to 300 times, then credit
     * through paid or show the failure screen. Every path ends by clearing sender, the purchase
     * fields and isSending.
     */
    @Override
    public void run()
    {
        isSending = true;
        Log.i(TAG, "[run] type:"+type);
        try
        {
            // A short pause before anything else in the thread.
            Thread.sleep(200);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(type != SKYCASH_PAY_SCREEN && type != REFER_A_FRIEND && type != SMS_SEND && type != SEND_RESULT){
            if(type == PAYMENT_SCREEN || type == SHOP){
            Log.i(TAG, "[run] type:" + type + " | PAYMENT_SCREEN | payFor: " + payFor);
            // wait up to 300 s for the purchase callbacks
            int pollCounter = 300;
            int pollTotal = pollCounter;
            boolean paidSuccess = false;
            do
            {
                try
                {
                    // The Boolean fields are null until a callback fires, so both tests check for
                    // null first.
                    if (purchaseDone != null && purchaseDone)
                    {
                        pollCounter = 0;
                        paidSuccess = true;
                        Log.e(TAG, "Purchase done");
                    }
                    if (purchaseCanceled != null && purchaseCanceled)
                    {
                        pollCounter = 0;
                        paidSuccess = false;
                        Log.e(TAG, "Purchase cancelled !!");
                    }
                }
                catch (Throwable e)
                {
                    TextDisplayer failedToPayScreen = new TextDisplayer(Text.getText(Text.FAILED_TO_PAY_INTERNAL), this, null, new Paintable(Text.getText(Text.BACK), Main.fontBold), gameLogoSmall, true);
                    failedToPayScreen.display();
                }
                // Without success the thread sleeps 1 s and counts down. A cancel sets pollCounter
                // to 0, so the loop condition ends the wait at once.
                if (!paidSuccess)
                {
                    try
                    {
                        Log.i(TAG, "[ " + pollCounter + " / " + pollTotal + " ] Sleep for 1 sec...");
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                else
                    break;
            }
            while (--pollCounter>0);
            // After a timeout or cancel the failure screen is shown, and it returns to this menu.
            if(paidSuccess == true){
                paid(payFor);
            }
            else{
                TextDisplayer failedToPayScreen = new TextDisplayer(Text.getText(Text.FAILED_TO_PAY_INTERNAL), this, null, new Paintable(Text.getText(Text.BACK), Main.fontBold), gameLogoSmall, true);
                failedToPayScreen.display();
            }
            }
        }
        sender = null;
        currentProductQuantity = null;
        currentProductId = null;
        purchaseCanceled = null;
        purchaseDone = null;
        isSending = false;
    }

    /**
     * Marks the menu as sending and starts the polling thread that waits for the purchase
     * callbacks.
     */
    public void startParchaseRequestProgress()
    {
        isSending = true;
        sender = new Thread(this);
        sender.setPriority(Thread.MIN_PRIORITY);
        sender.start();
    }

    /**
     * Clears the pending purchase so later callbacks are ignored, then shows the error text textId
     * with a way back to this menu.
     */
    public void failedToInitParchaseRequest(Consts.ResponseCode responseCode, int textId)
    {
        currentProductQuantity = null;
        currentProductId = null;
        purchaseCanceled = null;
        purchaseDone = null;
        TextDisplayer failedToPayScreen = new TextDisplayer(Text.getText(textId), this, null, new Paintable(Text.getText(Text.BACK), Main.fontBold), gameLogoSmall, true);
        failedToPayScreen.display();
    }

    /**
     * Only the purchase started from this menu, matched by product id, is flagged; a refund below
     * is treated like a cancel.
     */
    public void purchaseCanceled(String productId)
    {
        if (currentProductId != null && currentProductId.equals(productId))
            purchaseCanceled = true;
    }

    public void purchaseDone(String productId)
    {
        if (currentProductId != null && currentProductId.equals(productId))
            purchaseDone = true;
    }

    public void purchaseRefunded(String productId)
    {
        if (currentProductId != null && currentProductId.equals(productId))
            purchaseCanceled = true;
    }

    /**
     * Joins the fixed prefix, the channel, the code for the saved country and payFor from
     * Text.SMS_CODES, and the master part.
     */
    private String getSMSMessage()
    {
        Log.i(Menu.class.getSimpleName(), "getSMSMessage");
        String channel = "";
        if (channel == null || channel.length() == 0)
            channel = "BGPL";
        String master = "";
        if (master == null)
            master = "";
        else
            master = "M" + master;
        return "FZD" + channel + Text.SMS_CODES[Saver.getCountry()][payFor] + master;
    }

    /**
     * Pending purchase state, written on the UI side by onChoose and the callbacks and read and
     * cleared by the sender thread. currentProductId being null means no purchase is pending.
     */
    private String currentProductId;
    private Integer currentProductQuantity;
    private Boolean purchaseCanceled;
    private Boolean purchaseDone;

    /**
     * Draws a vertical scroll bar: the top cap, the middle tile repeated and clipped between the
     * caps, the bottom cap, and a selector placed in proportion to scrollOffset/max. max must be
     * above 0; paint only calls this when the rows overflow.
     */
    public static void paintScroll(Graphics g, int x, int y, int height, int scrollOffset, int max)
    {
        if(Main.smart)
            x-=10;
        int th = height - scrollBarTop.getHeight() - scrollBarBottom.getHeight();
        scrollBarTop.paint(g, x, y, 20);

        DispManager.saveClip(g);
        g.setClip(x, scrollBarTop.getHeight() + y, scrollBarTop.getWidth(), th);
        for (int i = 0; i < th / scrollBarMid.getHeight() + 1; i++)
        {
            scrollBarMid.paint(g, x, scrollBarTop.getHeight() + y + scrollBarMid.getHeight() * i, 20);
        }
        DispManager.loadClip(g);
        scrollBarBottom.paint(g, x, y + th, 20);

        // With height 200 and 10 px caps the track is 180 px, so offset 60 of max 120 puts the
        // selector 90 px down the track.
        scrollSelector.paint(g, scrollBarTop.getWidth() / 2 + x, scrollBarTop.getHeight() + y + th * scrollOffset / max, 96);
    }

    /**
     * Credits a finished purchase: the unlock and PAYMENT_CASH1 add 500 kB, PAYMENT_CASH2 1500 and
     * PAYMENT_CASH3 5000, and every case sets the register flag. A confirmation screen follows.
     * For cash it returns to prev's prev, so prev must be a Menu; for the unlock it goes to a new
     * main menu.
     */
    private void paid(int payFor)
    {
        Log.i(Menu.class.getSimpleName(), "paid");
        if (payFor == PAYMENT_UNLOCK)
        {
            Saver.setRegister(true);
            Saver.setBoughtCash(500, false);
        }
        else
        {
            int toAdd;
            if(payFor == PAYMENT_CASH1)
                toAdd = 500;
            else if(payFor == PAYMENT_CASH2)
                toAdd = 1500;
            else if (payFor == PAYMENT_CASH3)
                toAdd = 5000;
            else
                toAdd = 500;
            Saver.setRegister(true);
            Saver.setBoughtCash(toAdd, false);
        }
        Paintable panel = Paintable.createCompositionWithAutoResize();
        panel.addElement(0, 0, gameLogoSmall);
        panel.addElement(panel.getWidth() / 2, panel.getHeight() + 12, new Paintable(Text.getText(payFor != PAYMENT_UNLOCK ? Text.ACCOUNT_INCREASED : Text.GAME_HAS_BEEN_UNLOCKED), Main.fontBold , Graphics.HCENTER, panel.getWidth()), 80);
        new TextDisplayer(panel, payFor != PAYMENT_UNLOCK ? ((Menu) prev).prev : new Menu(MAIN_MENU), bg, new Paintable(Text.getText(Text.OK), Main.fontBold)).display();
    }

    /**
     * Names the menu by its type id, for example "Menu 13" for PAYMENT_SCREEN.
     */
    public String toString()
    {
        return "Menu " + type;
    }

    /**
     * Handles clicks from the text entry views. On the enter_ok view the text of enter_entry is
     * stored into the field for the current type and row and shown in its row. Every click then
     * posts a Message with action 1 to Main's handler.
     */
    public void onClick(View view)
    {
        Log.i(Menu.class.getSimpleName(), "onClick");
        if (view == Main.getHandle().findViewById(R.id.enter_ok))
        {
            EditText tv = (EditText) Main.getHandle().findViewById(R.id.enter_entry);
            String s = tv.getText().toString();
            switch (type)
            {
                case REFER_A_FRIEND:
                    // The number is shown by overwriting the first text line of child 1 of the
                    // field panel built in init.
                    in1 = s;
                    (((Paintable) element[1].elements.elementAt(1))).text[0] = in1;
                    break;

                case SEND_RESULT:
                    // The selected row decides which field receives the text. setSendResultTexts
                    // then saves both and redraws the cut versions.
                    if (pos == 1)
                        in1 = s;
                    else
                        in2 = s;
                    setSendResultTexts();
                    break;

                case PAYPAL_PAYMENT:
                    in1 = s;
                    (((Paintable) element[1].elements.elementAt(1))).text[0] = in1;
                    break;

                case SKYCASH_PAY_SCREEN:
                    if (label[pos].startsWith("input user"))
                        in1 = s;
                    if (label[pos].startsWith("input passwd"))
                    {
                        // The password is stored as typed, but the row shows one '*' per
                        // character.
                        in2 = s;
                        // the password is shown masked
                        s = "";
                        for (int i = 0; i < in2.length(); i++)
                            s += '*';
                    }
                    // The user and password are saved on every confirm, including a captcha entry,
                    // and the row's child 2 shows s.
                    Saver.setSkyCash(in1, in2);
                    if (label[pos].startsWith("input captcha"))
                        in3 = s;
                    (((Paintable) element[pos].elements.elementAt(2))).text[0] = s;
                    break;
            }
        }

        // Posted after every click, whether or not the text was accepted.
        Message msg = Message.obtain();

        Bundle bundle = new Bundle();
        bundle.putInt("action", 1);
        msg.setData(bundle);
        Main.getHandle().handler.sendMessage(msg);
    }
}
