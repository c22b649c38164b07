package com.velletra.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Texts laid out by createFormatedPaintable: inline images, markers, values and long words. */
@RunWith(RobolectricTestRunner.class)
public class FormatedTextTest {
	/** Walks the lines once: their text into text, every other part (images among them) into parts. */
	private static void collect(Paintable p, List<Paintable> parts, StringBuilder text) {
		if (p.type == Paintable.TEXT)
			for (String line : p.text)
				text.append(line);
		else if (p.type == Paintable.COMPOSITION)
			for (Object e : p.elements)
				collect((Paintable) e, parts, text);
		else
			parts.add(p);
	}

	/** The text a source is laid out into, left aligned at the given width. */
	private static String text(String source, String[] values, int width) {
		StringBuilder text = new StringBuilder();
		collect(Paintable.createFormatedPaintable(source, Main.fonts, values, width, 4, false),
				new ArrayList<>(), text);
		return text.toString();
	}

	@Test
	public void inlineImagesMarkersValuesAndLongWordsKeepEveryCharacter() {
		Play.toMainMenu(480, 320);
		for (int width = 150; width <= 400; width++)
			for (int page = 2; page <= 4; page++) {
				String source = Text.getText(page);
				Paintable p = Paintable.createFormatedPaintable(source, Main.fonts, null, width, 64, false);
				// the text runs hold the page's words, and no image's number
				List<Paintable> parts = new ArrayList<>();
				StringBuilder text = new StringBuilder();
				collect(p, parts, text);
				assertEquals("text " + page + " at " + width, source.replaceAll("#\\d+|\\$\\d+|\\s", ""), text.toString().replaceAll("\\s", ""));
				Matcher token = Pattern.compile("\\$(\\d+)").matcher(source);
				while (token.find())
					assertEquals("image " + token.group(1) + " in text " + page + " at " + width, 1,
							Collections.frequency(parts, Paintable.createFromResMan(Integer.parseInt(token.group(1)))));
			}
		// the character right after an inline image's number
		assertEquals("go now", text("go $" + RH.exit_png + "now", null, 400));
		// a dollar as the last character
		assertEquals("costs 5$", text("costs 5$", null, 400));
		// two values in a row, each shorter than its placeholder
		assertEquals("ab", text("%0%1", new String[] { "a", "b" }, 400));
		// an escaped backslash before an n stays a backslash and an n
		assertEquals("a\\nb", text("a\\\\nb", null, 400));
		// a first word wider than the line is cut over several lines
		assertTrue(text("Supercalifragilisticexpialidocious", null, 40).startsWith("Sup"));
	}
}
