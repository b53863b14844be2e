/*
 * Scrolls text taken from applet parameters, either sideways as one joined line or upward as
 * stacked lines with optional fading and centring. init reads every parameter, sets the starting
 * positions and creates an off-screen buffer. start launches a thread whose run loop requests a
 * repaint, moves the text one pixel, wraps it when it leaves the view, and sleeps. paint draws the
 * background and text into the buffer and then copies the buffer to the screen. Mouse handlers
 * show status text, and a click either opens the configured URL or pauses and resumes the thread.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
  *  初始 MediaTracker
  *  多行文字
  **/

public class WordScroll extends Applet implements Runnable {

	String scrollWord[];
	Thread scrollThread;       // 滚动线程，点选时挂起或恢复
	Color foreGround;
	Color backGround;
	Image backImage;           // 背景图像
	Image bufferImg;           // 画面缓冲
	Graphics bufferG;          // 画面缓冲
	Font theFont;              // 字型
	int x;                     // 字体位置
	int y[];
	int wordLength;            // 字的大小
	int delay;                 // 画面更新时间
	int partition;             // 画面分割
	FontMetrics fontM;
	/* OPTIONS */
	boolean verticalScroll = false;  // 是否垂直滚动
	boolean suspend = false;   // 是否暂停中
	boolean gotImage = false;  // 是否读入背景图像
	boolean gotURL = false;    // 是否显示指定 URL 字串
	boolean gotFade = false;   // 是否渐淡
	boolean gotCentre = false; // 是否置中
	int wordNum;               // 字串数目
	int space;                 // 垂直字串间隔
	MediaTracker tracker;      // 为了初始 MediaTracker
	URL clickURL;              // 点击后的 URL
	/* 预设 Color */
	static Hashtable defaultColor = new Hashtable();
	static {
		// Keys are lowercase, and init lower-cases the colour parameter before lookup, so "Red"
		// and "RED" both find Color.red.
		defaultColor.put("black", Color.black);
		defaultColor.put("blue", Color.blue);
		defaultColor.put("cyan", Color.cyan);
		defaultColor.put("darkgray", Color.darkGray);
		defaultColor.put("gray", Color.gray);
		defaultColor.put("green", Color.green);
		defaultColor.put("lightgray", Color.lightGray);
		defaultColor.put("magenta", Color.magenta);
		defaultColor.put("orange", Color.orange);
		defaultColor.put("pink", Color.pink);
		defaultColor.put("red", Color.red);
		defaultColor.put("white", Color.white);
		defaultColor.put("yellow", Color.yellow);
	}

	// 使用者接口
	public String getAppletInfo() {
		return "Applet: WordScroll v1.21 (Click to pause)";
	}

	// 滑鼠移动时显示讯息
	public boolean mouseMove(Event event, int x, int y) {
		// The urlinfo text takes precedence over the raw URL; without a valid url parameter the
		// applet info is shown instead.
		if(gotURL) {
			String userString = getParameter("urlinfo");
			if(userString != null)
				getAppletContext().showStatus(userString);
			else
				getAppletContext().showStatus(clickURL.toString());
		}
		else
			getAppletContext().showStatus(getAppletInfo());
		return true;
	}
	
	// 滑鼠移动时显示讯息
	public boolean mouseEnter(Event event, int x, int y) {
		if(gotURL) {
			String userString = getParameter("urlinfo");
			if(userString != null)
				getAppletContext().showStatus(userString);
			else
				getAppletContext().showStatus(clickURL.toString());
		}
		else
			getAppletContext().showStatus(getAppletInfo());
		return true;
	}

	// 滑鼠移动到别的地方去，消除讯息
	public boolean mouseExit(Event event, int x, int y) {
		getAppletContext().showStatus("");
		return true;
	}

	// 滑鼠点选事件处理
	public boolean mouseDown(Event event, int x, int y) {
		if(gotURL) {
			String userString = getParameter("urlinfo");
			if(userString != null)
				getAppletContext().showStatus(userString);
			else
				getAppletContext().showStatus(clickURL.toString());
			// When a URL is set, a click only navigates and never pauses the scrolling.
			getAppletContext().showDocument(clickURL);
		}
		else {
			getAppletContext().showStatus(getAppletInfo());
			// The suspend flag tracks whether the thread is paused, so alternate clicks suspend
			// and resume it.
			if(!suspend)
				scrollThread.suspend();
			else
				scrollThread.resume();
			suspend = !suspend;
		}
		return true;
	}

	// 初始化
	public void init() {
		String param;
		String bgImage;
		String fontstyle;
		String fontsize;
		/* 初始 bgimage 参数 */
		bgImage = getParameter("bgimage");
		/* 初始 vertical 参数 */
		param = getParameter("vertical");
		if(param != null) {
			if(param.equalsIgnoreCase("true")) {
				verticalScroll = true;
				param = getParameter("fade");
				if(param != null && param.equalsIgnoreCase("true")) {
					gotFade = true;
					// A third of the applet height is used by paint as the fade zone at the top
					// and bottom; a height of 150 gives 50.
					partition = size().height/3;
				}
				param = getParameter("centre");
				if(param != null && param.equalsIgnoreCase("true"))
					gotCentre = true;
				try {
					// A missing space parameter makes parseInt(null) throw NumberFormatException,
					// so the 30-pixel default applies.
					space = Integer.parseInt(getParameter("space"));
				} catch (NumberFormatException nf) {
					space = 30;
				}
			}
			else {
				verticalScroll = false;
				gotFade = false;
				gotCentre = false;
			}
		}
		/* 初始 scrollWord */
		try {
			// A missing or non-numeric wordnum means one line, read from wordbody1.
			wordNum = Integer.parseInt(getParameter("wordnum"));
		} catch (NumberFormatException nf) {
			wordNum = 1;
		}
		scrollWord = new String[wordNum];
		y = new int[wordNum];
		for(int i=0; i<wordNum; i++) {
			scrollWord[i] = getParameter("wordbody" + (i+1));
			if(scrollWord[i] == null)
				scrollWord[i] = "Error: Text not found";
			// In horizontal mode each later line is appended to element 0 after a space, and only
			// element 0 is drawn; wordbody1 "A" and wordbody2 "B" give "A B".
			if(!verticalScroll && i != wordNum && i != 0){
				scrollWord[0] = scrollWord[0].concat(" ");
				scrollWord[0] = scrollWord[0].concat(scrollWord[i]);
			}
		}
		if(bgImage != null) {
			backImage = getImage(getDocumentBase(), bgImage);
			// get MediaTracker
			tracker = new MediaTracker(this);
			tracker.addImage(backImage, 0);
			// wait for the entire image to load
			try {
				// Blocks init until the image has loaded or failed; paint later checks isErrorID
				// to fall back to the plain colour.
				tracker.waitForID(0);
			} catch (InterruptedException e) {}
			gotImage = true;
		}
		/* 初始 theFont */
		param = getParameter("fname");
		fontsize = getParameter("fsize");
		fontstyle = getParameter("ftype");
		// Font size stays 12 when fsize is missing or non-numeric.
		int style=Font.PLAIN, size=12;
		if(param == null) param = "TimesRoman";
		if(fontsize != null) {
			try {
				size = Integer.parseInt(fontsize);
			} catch (NumberFormatException nf) {
				size = 12;
			}
			fontsize = null;
		}
		if(fontstyle != null) {
			// Style codes are case-insensitive, and any other value gives a plain font.
			if(fontstyle.equalsIgnoreCase("B"))
				style = Font.BOLD;
			else if(fontstyle.equalsIgnoreCase("I"))
				style = Font.ITALIC;
			else if(fontstyle.equalsIgnoreCase("B+I") || fontstyle.equalsIgnoreCase("I+B"))
				style = Font.BOLD + Font.ITALIC;
			else
				style = Font.PLAIN;
			fontstyle = null;
		}
		theFont = new Font(param, style, size);
		/* 初始 foreGround */
		param = getParameter("fgcolor");
		if(param != null) {
			// A "#rrggbb" value goes through constructColor; a malformed one yields null, so the
			// default below applies.
			if(param.startsWith("#"))
				foreGround = constructColor (param.substring(1));
			else {
				// Colour names are matched case-insensitively; missing or unknown ones fall back
				// to light gray.
				foreGround = (Color) defaultColor.get(param.toLowerCase());
			}
			param = null;
		}
		if(foreGround == null)
			foreGround = Color.lightGray;
		/* 初始 backGround */
		param = getParameter("bkcolor");
		if(param != null) {
			if(param.startsWith("#"))
				backGround = constructColor (param.substring(1));
			else
				backGround = (Color) defaultColor.get(param.toLowerCase());
			param = null;
		}
		if(backGround == null)
			backGround = Color.black;
		/* 初始 URL */
		param = getParameter("url");
		if(param != null) {
			try {
				// A malformed URL leaves gotURL false, so clicks pause instead of navigating.
				clickURL = new URL (param);
				gotURL = true;
			} catch (MalformedURLException e) {
				clickURL = null;
				gotURL = false;
			}
			param = null;
		}
		try {
			// Milliseconds slept per one-pixel step; the default of 50 moves the text about 20
			// pixels per second.
			delay = Integer.parseInt(getParameter("delay"));
		} catch (NumberFormatException nf) {
			delay = 50;
		}
		fontM = getFontMetrics(theFont);
		if(verticalScroll) {
			x = 5;
			// Each line starts below the bottom edge, one space apart; height 100, space 30 and
			// font height 15 give y = 120, 150, 180.
			for(int i=0; i<wordNum; i++)
				y[i] = size().height + i * space + fontM.getHeight() + 5;
		}
		else {
			// The text starts 5 pixels past the right edge, so it slides in from off-screen.
			x = size().width + 5;
			// Measured once here; run uses it to tell when the whole string has left the left
			// edge.
			wordLength = fontM.stringWidth(scrollWord[0]);
			// 基线取字型大小，高度与字型相同时上移 5
			if(size().height == size)
				y[0] = size - 5;
			else
				y[0] = size;
		}
		/* 初始化画面缓冲区 */
		try {
			// The buffer matches the applet size at init time, and paint draws everything into it.
			bufferImg = createImage(size().width, size().height);
			bufferG = bufferImg.getGraphics();
		} catch (Exception e) {
			bufferG = null;
		}
	}

	// 将 #xxxxxx 式的参数转换成 构造 Color
	// 实际计算是个 toHex 的逆运算
	public Color constructColor(String hex) {
		int r, g, b;
		try {
			// Each pair of hex digits is one channel, and blue takes the rest of the string;
			// "FF8000" gives 255, 128, 0. A string that is too short or not hex returns null.
			r = Integer.parseInt(hex.substring(0, 2), 16);
			g = Integer.parseInt(hex.substring(2, 4), 16);
			b = Integer.parseInt(hex.substring(4), 16);
			return new Color(r, g, b);
		} catch (NumberFormatException | StringIndexOutOfBoundsException nf) {
			return null;
		}
	}

	// 启动 Thread
	public void start() {
		// A new thread is created only when none is running; stop clears the reference so a later
		// start can create one again.
		if (scrollThread == null) {
			scrollThread = new Thread(this);
			scrollThread.start();
		}
	}

	// 关闭 Thread
	public void stop() {
		if (scrollThread != null) {
			   scrollThread.stop();
		}
		// Clearing the reference lets start() create a new thread, which is not paused.
		scrollThread = null;
		suspend = false;
	}

	// 实际动作区
	public void run() {
		while (true) {
			repaint();
			if(verticalScroll) {
				for(int i=0; i<wordNum; i++)
					y[i]--;
				// The block restarts only once the last line is 15 pixels above the top, using the
				// same positions as init.
				if(y[wordNum-1] <= -15)
					for(int i=0; i<wordNum; i++)
						y[i] = size().height + i * space + fontM.getHeight() + 5;
			}
			else {
				x--;
				// With wordLength 200, the text wraps when x reaches -215 and restarts at width +
				// 5.
				if(x <= -wordLength-15)
					x = size().width + 5;
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e){}
		}
	}

	// 避免闪烁而重画画面
	public void update(Graphics g) {
		// Skips the default background clear, since paint overwrites the whole buffer anyway.
		paint(g);
	}

	// 画面更新
	public void paint(Graphics g) {
		// 设定字型
		bufferG.setFont(theFont);
		// 背景填满
		if(!gotImage) {
			bufferG.setColor(backGround);
			bufferG.fillRect(0, 0, size().width, size().height);
		}
		else {
			if(tracker.isErrorID(0)) {
				bufferG.setColor(backGround);
				bufferG.fillRect(0, 0, size().width, size().height);
			}
			else
				bufferG.drawImage(backImage, 0, 0, size().width, size().height, this);
		}
		bufferG.setColor(foreGround);
		if(verticalScroll) {
			for(int i=0; i<wordNum; i++) {
				Color cc = foreGround;
				if(gotFade) {
					if(y[i] > size().height - partition)
						for(int j=size().height-y[i]; j<=partition/1.5; j+=4)
							cc = cc.darker();
					else if(y[i] < partition)
						for(int j=y[i]; j<=partition/1.5; j+=4)
							cc = cc.darker();
				}
				bufferG.setColor(cc);
				int cx = x;
				// Centring ignores x and uses each line's own width.
				if(gotCentre)
					cx = (size().width - fontM.stringWidth(scrollWord[i]))/2;
				bufferG.drawString(scrollWord[i], cx, y[i]);
			}
		}
		else {
			// Horizontal mode draws only the joined string at its single baseline.
			bufferG.drawString(scrollWord[0], x, y[0]);
		}
		// 结果输出
		g.drawImage(bufferImg, 0, 0, null);
	}
}
