/*
 * Shows the game logo over a full-screen background and starts the menu track if another is
 * playing, then opens the main menu on a key or pointer press, or once loading is done and 2000 ms
 * of game time have passed.
 */
package com.velletra.sr;

public class Splash extends Disp {
	Paintable bg = Menu.createBgFullScreen();
	Paintable logo = Paintable.createFromResMan(RH.game_logo_png);

	public Splash() {
		super(0);
	}

	@Override
	public void onShow() {
		if (!DispManager.musicFileName.equals("RebootMidi.ogg")) {
			DispManager.play("RebootMidi.ogg", false);
		}
		super.onShow();
	}
	@Override
	public void paint(Graphics g) {
		bg.paint(g, 0, 0, Graphics.TOP|Graphics.LEFT);
		logo.paint(g, width>>1, height>>1, Graphics.VCENTER|Graphics.HCENTER);
	}
	@Override
	public void keyPressed(int keyCode) {
		if (!Paintable.isLoading) {
			new Menu(Menu.MAIN_MENU).display();
		}
	}
	@Override
	public void update(int time) {
		super.update(time);
		if (!Paintable.isLoading && gameTime>2000) {
			// keyPressed ignores the key code, so any value leads to the main menu.
			keyPressed(345678);
		}
	}
	@Override
	public void pointerPressed(int x, int y) {
		keyPressed(0);
	}
}
