package com.velletra.sr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The tutorial pages laid out by createFormatedPaintable keep their inline images whole. */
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

	@Test
	public void aLineBreakRightAfterAnInlineImageKeepsTheImage() {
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
	}
}
