/*
 * Checks WordScroll through TestHost by building hosts with given parameters, reading the applet's
 * fields after init and setting its position fields by hand to just before a wrap or restart. Each
 * such test then starts the scroll thread and polls until those fields change. Painting is judged
 * by counting pixels of one colour in a snapshot, and clicks go through TestHost.mouse. Every host
 * made through host() is closed after each test, which stops its applet and disposes its frame.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WordScrollTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Hosts made during the current test, kept so closeHosts can close each one.
	 */
	final List<TestHost> hosts = new ArrayList<>();

	TestHost host(int width, int height, String... namesAndValues) throws Exception {
		TestHost host = new TestHost(folder.getRoot(), width, height, namesAndValues);
		hosts.add(host);
		return host;
	}

	@After
	public void closeHosts() {
		for(TestHost host : hosts)
			host.close();
	}

	// Whether done comes true within the given time
	static boolean within(long millis, BooleanSupplier done) throws InterruptedException {
		// The deadline is kept in nanoTime units, millis times a million.
		long end = System.nanoTime() + millis * 1_000_000;
		// done is tested before the deadline, so a condition that is already true returns true
		// even when millis is 0.
		while(!done.getAsBoolean()) {
			if(System.nanoTime() > end)
				return false;
			// Polls about once a millisecond.
			Thread.sleep(1);
		}
		return true;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Fails the test if done is still false after ten seconds.
		assertTrue("timed out", within(10000, done));
	}

	// Whether the text moves within the given time
	static boolean moves(WordScroll applet, long millis) throws InterruptedException {
		// Takes x and the last line's y, so a change in either counts as movement, for horizontal
		// and vertical scrolling alike.
		int x = applet.x, y = applet.y[applet.wordNum-1];
		return within(millis, () -> applet.x != x || applet.y[applet.wordNum-1] != y);
	}

	// How many pixels of the colour rgb lie in rows top to bottom, and the first and last column
	static int[] find(BufferedImage shot, int rgb, int top, int bottom) {
		// Holds the count, the leftmost column (starting at the width, so any match lowers it) and
		// the rightmost column (starting at -1); with no match the count stays 0. Rows are clipped
		// to the image, and the mask drops alpha before comparing.
		int[] found = {0, shot.getWidth(), -1};
		for(int y=Math.max(top, 0); y<=bottom && y<shot.getHeight(); y++)
			for(int x=0; x<shot.getWidth(); x++)
				if((shot.getRGB(x, y) & 0xffffff) == rgb) {
					found[0]++;
					found[1] = Math.min(found[1], x);
					found[2] = Math.max(found[2], x);
				}
		return found;
	}

	@Test
	public void horizontalScrollJoinsTheTextAndWrapsAtTheRightEdge() throws Exception {
		WordScroll applet = host(100, 20, "wordnum", "2", "wordbody1", "A", "wordbody2", "B", "delay", "200").applet;
		assertEquals("A B", applet.scrollWord[0]);
		// The text starts five pixels past the right edge of the 100-wide applet.
		assertEquals(105, applet.x);
		int before = -applet.wordLength - 14;   // one step before the wrap
		applet.x = before;
		long started = System.nanoTime();
		applet.start();
		// The first change seen must be the wrap back to 105, not a further step left.
		waitFor(() -> applet.x != before);
		assertEquals(105, applet.x);
		waitFor(() -> applet.x < 105);
		// The next step left of 105 comes no sooner than the 200 ms delay after start.
		assertTrue("a step takes the delay", System.nanoTime() - started >= 200_000_000L);
	}

	@Test
	public void verticalScrollCentresFadesAndRestartsTogether() throws Exception {
		TestHost host = host(200, 90, "vertical", "true", "wordnum", "2", "wordbody1", "One", "wordbody2", "Two",
				"space", "10", "centre", "true", "fade", "true", "fgcolor", "white", "bkcolor", "black", "delay", "200");
		WordScroll applet = host.applet;
		// The lines start below the bottom edge, spaced by the space parameter.
		int below = 90 + applet.fontM.getHeight() + 5;
		assertEquals("One", applet.scrollWord[0]);
		assertEquals(below, applet.y[0]);
		assertEquals(below + 10, applet.y[1]);
		applet.y[0] = 20;   // in the top third
		applet.y[1] = 45;   // in the middle
		BufferedImage shot = host.paint();
		int ascent = applet.fontM.getAscent(), descent = applet.fontM.getDescent();
		// With fade on, a line in the top third has no pure white pixels, only pixels of the
		// darker white.
		assertEquals(0, find(shot, 0xffffff, 20 - ascent, 20 + descent)[0]);
		assertTrue(find(shot, Color.white.darker().getRGB() & 0xffffff, 20 - ascent, 20 + descent)[0] > 0);
		int[] middle = find(shot, 0xffffff, 45 - ascent, 45 + descent);
		// A centred line's white pixels have their midpoint within 3 of 100, half of the 200-wide
		// applet.
		assertEquals(100, (middle[1] + middle[2]) / 2.0, 3);
		applet.y[1] = -14;   // the last line one step before the restart
		applet.start();
		waitFor(() -> applet.y[1] != -14);
		// When the last line steps past -14, every line is reset together to its starting y.
		assertEquals(below, applet.y[0]);
		assertEquals(below + 10, applet.y[1]);
		waitFor(() -> applet.y[0] < below);
	}

	@Test
	public void fontComesFromNameSizeAndType() throws Exception {
		WordScroll applet = host(100, 20, "fname", "Monospaced", "fsize", "20", "ftype", "b+i").applet;
		assertEquals(new Font("Monospaced", Font.BOLD + Font.ITALIC, 20), applet.theFont);
		// The baseline is the font size, 5 higher where the height equals it
		assertEquals(15, applet.y[0]);
		assertEquals(20, host(100, 40, "fsize", "20").applet.y[0]);
		// ftype takes either case and either order; a word such as bold falls back to plain.
		String[] types = {"B", "i", "I+B", "bold"};
		int[] styles = {Font.BOLD, Font.ITALIC, Font.BOLD + Font.ITALIC, Font.PLAIN};
		for(int i=0; i<types.length; i++)
			assertEquals(types[i], styles[i], host(100, 20, "ftype", types[i]).applet.theFont.getStyle());
	}

	@Test
	public void paintFillsWithBkcolorAndDrawsInFgcolor() throws Exception {
		TestHost host = host(100, 20, "wordbody1", "WWW", "fgcolor", "Red", "bkcolor", "#ff8000");
		// x of 0 puts the text inside the snapshot.
		host.applet.x = 0;
		BufferedImage shot = host.paint();
		// The bottom-right corner shows the background colour.
		assertEquals(0xff8000, shot.getRGB(99, 19) & 0xffffff);
		assertTrue(find(shot, 0xff0000, 0, 19)[0] > 0);
	}

	@Test
	public void paintDrawsTheBackgroundImageOrFallsBackToBkcolor() throws Exception {
		BufferedImage blue = new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = blue.getGraphics();
		g.setColor(Color.blue);
		g.fillRect(0, 0, 100, 20);
		ImageIO.write(blue, "png", new File(folder.getRoot(), "bg.png"));
		assertEquals(0x0000ff, host(100, 20, "bgimage", "bg.png", "bkcolor", "red").paint().getRGB(0, 0) & 0xffffff);
		// none.png is not in the folder, so red bkcolor shows instead.
		assertEquals(0xff0000, host(100, 20, "bgimage", "none.png", "bkcolor", "red").paint().getRGB(0, 0) & 0xffffff);
	}

	@Test
	public void clickPausesAndClickAgainGoesOn() throws Exception {
		TestHost host = host(100, 20, "delay", "20");
		host.applet.start();
		host.mouse(MouseEvent.MOUSE_MOVED);
		assertEquals(host.applet.getAppletInfo(), host.status);
		// Cleared so the press has to set the status again.
		host.status = null;
		host.mouse(MouseEvent.MOUSE_PRESSED);
		assertEquals(host.applet.getAppletInfo(), host.status);
		// While paused the text stays put for 300 ms; the second press resumes it.
		assertFalse(moves(host.applet, 300));
		host.mouse(MouseEvent.MOUSE_PRESSED);
		assertTrue(moves(host.applet, 10000));
	}

	@Test
	public void clickFollowsTheUrlAndTheStatusNamesIt() throws Exception {
		TestHost host = host(100, 20, "url", "http://localhost/next.html", "urlinfo", "Next page");
		host.applet.start();
		host.mouse(MouseEvent.MOUSE_ENTERED);
		assertEquals("Next page", host.status);
		host.mouse(MouseEvent.MOUSE_EXITED);
		// Leaving the applet clears the status to an empty string.
		assertEquals("", host.status);
		host.mouse(MouseEvent.MOUSE_PRESSED);
		assertEquals("http://localhost/next.html", host.shown.toString());
		// A press that opens the url does not pause the scroll.
		assertFalse(host.applet.suspend);
		TestHost plain = host(100, 20, "url", "http://localhost/next.html");
		plain.mouse(MouseEvent.MOUSE_MOVED);
		// Without urlinfo the status shows the url itself.
		assertEquals("http://localhost/next.html", plain.status);
	}

	@Test
	public void startAfterStopScrollsAgainUnpaused() throws Exception {
		TestHost host = host(100, 20, "delay", "20");
		WordScroll applet = host.applet;
		applet.start();
		// Paused before stop, yet after start the new thread moves, so start clears the pause; a
		// press still pauses the new thread.
		host.mouse(MouseEvent.MOUSE_PRESSED);   // paused when the page is left
		Thread old = applet.scrollThread;
		applet.stop();
		waitFor(() -> !old.isAlive());
		applet.start();
		assertNotSame(old, applet.scrollThread);
		assertTrue(moves(applet, 10000));
		host.mouse(MouseEvent.MOUSE_PRESSED);
		assertFalse(moves(applet, 300));
	}

	@Test
	public void missingOrBadParametersFallBack() throws Exception {
		WordScroll applet = host(100, 20).applet;
		assertEquals(1, applet.wordNum);
		assertEquals("Error: Text not found", applet.scrollWord[0]);
		assertEquals(50, applet.delay);
		assertEquals(new Font("TimesRoman", Font.PLAIN, 12), applet.theFont);
		assertEquals(Color.lightGray, applet.foreGround);
		assertEquals(Color.black, applet.backGround);
		// Unparseable values fall back to the same defaults, and space falls back to 30.
		TestHost host = host(100, 20, "wordnum", "two", "delay", "fast", "fsize", "big", "vertical", "true",
				"space", "wide", "fgcolor", "chartreuse", "bkcolor", "#gg0000", "url", "no link");
		applet = host.applet;
		assertEquals(1, applet.wordNum);
		assertEquals(50, applet.delay);
		assertEquals(12, applet.theFont.getSize());
		assertEquals(30, applet.space);
		assertEquals(Color.lightGray, applet.foreGround);
		assertEquals(Color.black, applet.backGround);
		// A colour that is not valid hex yields null.
		assertNull(applet.constructColor("zz0000"));
		applet.start();
		// A url that could not be parsed leaves a press to pause rather than open a page.
		host.mouse(MouseEvent.MOUSE_PRESSED);
		assertNull(host.shown);
		assertTrue(applet.suspend);
		// The short form #fff and an empty bkcolor also fall back to the defaults.
		applet = host(100, 20, "fgcolor", "#fff", "bkcolor", "").applet;
		assertEquals(Color.lightGray, applet.foreGround);
		assertEquals(Color.black, applet.backGround);
	}
}
