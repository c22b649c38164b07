package com.velletra.sr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The tutorial pages laid out by createFormatedPaintable keep their inline images whole. */
@RunWith(RobolectricTestRunner.class)
public class FormatedTextTest {
	/** Counts the image's places among the lines and gathers their text. */
	private static int images(Paintable p, Paintable image, StringBuilder text) {
		if (p == image)
			return 1;
		int n = 0;
		if (p.type == Paintable.TEXT)
			for (String line : p.text)
				text.append(line);
		if (p.type == Paintable.COMPOSITION)
			for (Object e : p.elements)
				n += images((Paintable) e, image, text);
		return n;
	}

	@Test
	public void aLineBreakRightAfterAnInlineImageKeepsTheImage() {
		Play.toMainMenu(480, 320);
		for (int width = 150; width <= 400; width++)
			for (int page = 2; page <= 4; page++) {
				String source = Text.getText(page);
				Paintable p = Paintable.createFormatedPaintable(source, Main.fonts, null, width, 64, false);
				// the text runs hold the page's words, and no image's number
				StringBuilder text = new StringBuilder();
				images(p, null, text);
				assertEquals("text " + page + " at " + width, source.replaceAll("#\\d+|\\$\\d+|\\s", ""), text.toString().replaceAll("\\s", ""));
				Matcher token = Pattern.compile("\\$(\\d+)").matcher(source);
				while (token.find())
					assertEquals("image " + token.group(1) + " in text " + page + " at " + width, 1,
							images(p, Paintable.createFromResMan(Integer.parseInt(token.group(1))), new StringBuilder()));
			}
	}
}
