/*
 * Stand-in for the applet's host program (javaws), for the tests alone: it adds WordScroll to a
 * displayable Frame at the given size, hands it the parameters, a document base in a folder and
 * images through the Toolkit, records the status line and the page it is asked to show, and calls
 * init(), as the host does. The tests call start(), stop() and paint() as the host would.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class TestHost implements AppletStub, AppletContext {

	final Map<String, String> params = new HashMap<>();
	final URL base;
	final Frame frame = new Frame();
	final WordScroll applet = new WordScroll();
	String status;
	URL shown;

	TestHost(File folder, int width, int height, String... namesAndValues) throws Exception {
		base = folder.toURI().toURL();
		for(int i=0; i<namesAndValues.length; i+=2)
			params.put(namesAndValues[i], namesAndValues[i+1]);
		frame.setLayout(null);
		frame.addNotify();
		frame.add(applet);
		applet.setBounds(0, 0, width, height);
		applet.setStub(this);
		applet.init();
	}

	// What paint shows, as an image of the applet's size
	BufferedImage paint() {
		BufferedImage shot = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = shot.getGraphics();
		applet.paint(g);
		g.dispose();
		return shot;
	}

	// A mouse event of the given id, delivered as the host's window delivers it. A click that
	// pauses waits until the scroll thread sleeps: Thread.suspend inside repaint() could stop it
	// holding the event queue's lock, which the rest of this dispatch then waits for.
	void mouse(int id) throws InterruptedException {
		Thread scroll = applet.scrollThread;
		if(id == MouseEvent.MOUSE_PRESSED && scroll != null && !applet.suspend)
			WordScrollTest.waitFor(() -> scroll.getState() == Thread.State.TIMED_WAITING);
		applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(), 0, 5, 5, 1, false));
	}

	void close() {
		applet.stop();
		frame.dispose();
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) { shown = url; }
	public void showDocument(URL url, String target) { shown = url; }
	public void showStatus(String status) { this.status = status; }
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
