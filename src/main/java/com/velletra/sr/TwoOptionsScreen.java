/*
 * Shows a full-screen prompt with a logo, a centred message and up to two soft-key buttons, in one
 * of two modes: a yes/no sound question, or a presents screen with no buttons. The constructor
 * picks the texts for the mode through init, and onShow queues the images and may start music. The
 * pointer handlers store touches in p and current, and paint resolves them by hit-testing p
 * against the button areas and calling onChoose; keys arrive through keyPressed. Answering the
 * sound question saves the setting and opens a presents screen, which moves on to Splash on any
 * key, any tap, or after two seconds.
 */
package com.velletra.sr;

import android.util.Log;

public class TwoOptionsScreen extends Disp {
	public static final int TYPE_DO_YOU_WANT_SOUND = 0;
	public static final int TYPE_PRESENTS = 1;
	private static final String TAG = TwoOptionsScreen.class.getSimpleName();

	/**
	 * leftSoft and rightSoft are the button labels. Both are null on the presents screen, which is
	 * how paint and pointerReleased tell the two modes apart.
	 */
	Paintable logo, leftSoft, rightSoft, info, bg;
	Paintable buttonSmall, buttonBig;
	/**
	 * p is the last release position; the next paint uses it and then clears it. current is the
	 * position while a touch is pressed or dragged, is used only to draw the pressed image, and is
	 * cleared on release.
	 */
	Point p, current;
	/**
	 * Set to 1 for yes and 0 for no in onChoose; it stays -1 until a choice is made.
	 */
	int pressed = -1;
	int type;

	public TwoOptionsScreen(int type) {
		super(1);
		this.type = type;
		buttonSmall = Paintable.createFromResMan(RH.button_unselect_png);
		buttonBig = Paintable.createFromResMan(RH.belka_unselect_png);

		switch (type) {
		case TYPE_DO_YOU_WANT_SOUND:
			init(Paintable.createFromResMan(RH.banner_logos_png), new Paintable(
					Text.getText(Text.YES), Main.fontBold), new Paintable(Text.getText(Text.NO),
					Main.fontBold), new Paintable(Text.getText(Text.DO_YOU_WANT_SOUND), Main.fontBold, Graphics.HCENTER,
					getWidth() - 20), Menu.createBgFullScreen());
			break;
		case TYPE_PRESENTS:
			init(Paintable.createFromResMan(RH.banner_logos_png), null, null, new Paintable(
					Text.getText(Text.PRESENTS), Main.fontBold, Graphics.HCENTER, getWidth() - 20),
					Menu.createBgFullScreen());
			break;
		}
	}

	public void onShow() {
		// The track starts only if it is not already the current music, so coming back to this
		// screen does not restart it. The sound question screen starts nothing here, because music
		// waits for the yes answer in onChoose.
		if(!DispManager.musicFileName.equals("RebootMidi.ogg"))
		{
			 if(type != TYPE_DO_YOU_WANT_SOUND)
			 {	 
				 DispManager.play("RebootMidi.ogg", false);
			 }
		}
	
		
		super.onShow();
		// Queues every image this screen draws, including the selected button image that paint
		// creates on demand, and then loads them all in one pass.
		Paintable.addToLoad(RH.banner_logos_png);
		buttonSmall.addToLoad();
		buttonBig.addToLoad();
		Paintable.addToLoad(RH.game_logo_png);
		Paintable.addToLoad(RH.button_select_png);
		Paintable.loadResources(true);
	}

	@Override
	public void pointerReleased(int x, int y) {
		p = new Point(x, y);

		// With no buttons, any tap counts as a key press, and on the presents screen that opens
		// Splash.
		if (leftSoft == null && rightSoft == null) {
			keyPressed(0);
		}

		current = null;
	}

	@Override
	public void pointerDragged(int x, int y) {
		super.pointerDragged(x, y);
		current = new Point(x, y);
	}

	@Override
	public void pointerPressed(int x, int y) {
		Log.i(getClass().getSimpleName(), "***************\npointerPressed x:" + x + "| y:" + y);
		// A press is handled like the start of a drag: the superclass drag handler runs, and
		// current marks the touch for the pressed highlight.
		super.pointerDragged(x, y);
		current = new Point(x, y);
	}

	private void init(Paintable logo, Paintable leftSoft, Paintable rightSoft, Paintable info,
			Paintable bg) {
		this.logo = logo;
		this.leftSoft = leftSoft;
		this.rightSoft = rightSoft;
		this.info = info;
		this.bg = bg;
	}

	public void keyPressed(int k) {
		
		// The type test comes before key translation, so on the presents screen every key
		// advances, including the code that update sends.
		if (type == TYPE_PRESENTS) {
			new Splash().display();
		} else {
			k = DispManager.translateKey(k);

			if (k == DispManager.MKEY_LEFT_SOFT)
				onChoose(true);
			else if (k == DispManager.MKEY_RIGHT_SOFT)
				onChoose(false);
		}
	}

	public void onChoose(boolean left) {
		Log.i(TAG, "[onChoose] left:" + left);
		
		switch (type) {
		case TYPE_DO_YOU_WANT_SOUND:
			// A saved level of 0 would leave sound off even after a yes, so it is raised to 5
			// first. For example, 0 with yes saves 5, 3 with yes keeps 3, and no always saves 0.
			int sound = Saver.getSound();
			Log.i(TAG, "[onChoose] before sound:" + sound);
			if (sound == 0)
				sound = 5;
			Saver.setSound(left ? sound : 0);
			Log.i(TAG, "[onChoose] after sound:" + sound + " | Saver.getSound(): " + Saver.getSound());
			if (left) {
				DispManager.play("RebootMidi.ogg", false);
			}

			pressed = left ? 1 : 0;
			new TwoOptionsScreen(TYPE_PRESENTS).display();
			break;
		default:
			break;
		}
	}

	public void update(int dt) {
		super.update(dt);

		// the presents screen moves on by itself after two seconds
		if (type == TYPE_PRESENTS && gameTime >= 2000)
			keyPressed(345678);
	}

	public void paint(Graphics g) {
		
		bg.paint(g, 0, 0, 20);

		int y = Main.fontBold.getHeight() / 2;

		if (!Main.smart)
			logo.paint(g, width >> 1, y, 80);

		info.paint(g, width >> 1, height >> 1, 96);

		Paintable pr = null, pl = null;
		// r is the right edge of the left button and l the left edge of the right button, each 3
		// pixels in from the screen side. When a button is absent, its value stays at 0 or at the
		// full width.
		int r = 0, l = getWidth();

		if (leftSoft != null)
			pr = buttonSmall;
		if (pr != null)
			r = pr.getWidth() + 3;
		if (rightSoft != null)
			pl = buttonSmall;
		if (pl != null)
			l = getWidth() - pl.getWidth() - 3;

		// hy lifts the buttons above the bottom edge. On ordinary screens it is half a button; on
		// smart screens it is one and a half buttons minus the big bar's height. Both cases then
		// subtract 10.
		int hy = 0;
		if (!Main.smart && pr != null)
			hy = pr.getHeight() / 2;

		Paintable pt = pr;

		if (Main.smart && pl != null)
			pt = pl;
		if (Main.smart) {
			if (pt != null) {
				hy = pt.getHeight() * 3 / 2;
				r += pt.getHeight() / 2;
				l -= pt.getHeight() / 2;
			}
		}

		hy -= 10;

		if (Main.smart)
			hy -= buttonBig.getHeight();

		// If the two buttons would overlap, each is pulled back by half the overlap plus 2. For
		// example, r 130 and l 110 give d 20, so r becomes 118 and l becomes 122.
		if (r > l) {
			int d = (r - l);

			r -= d / 2 + 2;
			l += d / 2 + 2;
		}

		// A release hits a button when its x lies within that button's width, measured from the
		// button's inner edge, and its y lies below the button's top at getHeight() - hy - height.
		boolean l1 = pr != null && p != null && p.x <= r && p.x > r - pr.getWidth()
				&& p.y > getHeight() - hy - pr.getHeight();
		boolean l2 = pl != null && p != null && p.x >= l && p.x < pl.getWidth() + l
				&& p.y > getHeight() - hy - pl.getHeight();

		// On smart layouts the buttons are centred at these x positions: half a button in from
		// each side, then a further tenth of a button's width towards the middle.
		int left = r;
		int right = l;
		if (pr != null) {
			left = pr.getWidth() / 2 - pr.getWidth() / 10;
			right = getWidth() - pr.getWidth() / 2 + pr.getWidth() / 10;
		}
		if (pl != null && pr == null) {
			left = pl.getWidth() / 2 - pl.getWidth() / 10;
			right = getWidth() - pl.getWidth() / 2 + pl.getWidth() / 10;
		}

		if (pr != null) {
			// The choice fires from inside paint, so a tap takes effect in the frame after its
			// release.
			if (l1) {
				onChoose(true);
			}
			if (Main.smart && !Main.R_480x) {
				if (current != null && current.x <= r && current.x > r - pr.getWidth()
						&& current.y > getHeight() - hy - pr.getHeight()) {
					Paintable.createFromResMan(RH.button_select_png).paint(g, left,
							getHeight() - hy, 66);
				} else {
					pr.paint(g, left, getHeight() - hy, 66);
				}
				leftSoft.paint(g, left, getHeight() - pr.getHeight() / 2 - hy + 0,
						96);
			} else {
				if (current != null && current.x <= r && current.x > r - pr.getWidth()
						&& current.y > getHeight() - hy - pr.getHeight()) {
					Paintable.createFromResMan(RH.button_select_png).paint(g, r,
							getHeight() - hy, 10);
				} else {
					pr.paint(g, r, getHeight() - hy, 10);
				}
				leftSoft.paint(g, r - pr.getWidth() / 2, getHeight() - pr.getHeight() / 2 - hy + 0,
						96);
			}
		}

		if (pl != null) {
			if (l2) {
				onChoose(false);
			}
			if (Main.smart && !Main.R_480x) {
				if (current != null && current.x >= l && current.x < pl.getWidth() + l
						&& current.y > getHeight() - hy - pl.getHeight()) {
					Paintable.createFromResMan(RH.button_select_png).paint(g, right,
							getHeight() - hy, 66);
				} else {
					pl.paint(g, right, getHeight() - hy, 66);
				}
				rightSoft.paint(g, right, getHeight() - pl.getHeight() / 2 - hy + 0,
						96);
			} else {
				if (current != null && current.x >= l && current.x < pl.getWidth() + l
						&& current.y > getHeight() - hy - pl.getHeight()) {
					Paintable.createFromResMan(RH.button_select_png).paint(g, l,
							getHeight() - hy, 6);
				} else {
					pl.paint(g, l, getHeight() - hy, 6);
				}
				rightSoft.paint(g, pl.getWidth() / 2 + l, getHeight() - pl.getHeight() / 2 - hy + 0,
						96);
			}
		}

		// Clearing p makes each release count in one frame only.
		p = null;
	}
}
