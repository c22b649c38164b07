/*
 * Carries out a payment against a remote service on a background thread. login() stores the
 * parameters and starts a thread whose run() posts a loginUser request and keeps the session id
 * from the reply, then posts initPay and keeps the payment reference. A confirmPay step, which
 * sends that reference with the PIN, runs only if action is already ACTION_CONFIRM_PAY when run()
 * is entered. The thread writes result, the error texts and the captcha image that the getters
 * expose; isSending() returns the flag login() sets and run() clears where it records a result.
 * Replies are scanned for quoted field markers by string search, not parsed as JSON.
 */
package com.velletra.sr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SkyCashClient implements Runnable{
	private String enterPINMessage;
	private String cmessage;
	/**
	 * Lookup from a character code (0 to 255) to its base 64 digit, filled by the static block
	 * below and indexed by base64DecodeImage.
	 */
	protected static final byte[] reverseBase64Chars = new byte[256];

	private String amountInTicks;
	private String captchaText;
	private String currency;
	private String user;
	private String password;
	public static final int NOP = 		-1;
	public static final int OK = 		        1000;
	public static final int CAPTCHA_REQUIRED =   1001;
	public static final int PAY_LIMIT_EXCEEDED = 1002;
	public static final int NOT_ENOUGH_MONEY =   1003;
	public static final int WRONG_PIN =   1004;
	/**
	 * NOP until a run sets it; afterwards OK, a refusal code set by isError, or the failure code
	 * of the phase that stopped. Starting a new run does not reset it.
	 */
	private int result = NOP;
	private String toSkyCashId;
	private Disp returnCanvas;
	private boolean fullCanvas;
	public static final int LOGIN_CONNECTION_FAILED =1;
	public static final int LOGIN_NO_SESSION_ID_OBTAINED  =2;
	public static final int LOGIN_EXCEPTION  =3;
	public static final int PAY_CONNECTION_FAILED=5;
	public static final int PAY_EXCEPTION=6;
	public static final int PAY_NOT_ACCEPTED =8;
	public static final int CONFIRM_PAY_CONNECTION_FAILED=10;
	public static final int CONFIRM_PAY_EXCEPTION=11;
	public static final int CONFIRM_PAY_PIN_NOT_ENTERED=12;
	public static final int CONFIRM_PAY_NOT_ACCEPTED=13;
	public static final int NOT_AUTHORIZED =          14;
	private String PIN;

	private static final String SKY_CASH_URL="https://mars.skycash.com/tip/request";
	public static final int ACTION_LOGIN=0;
	public static final int ACTION_PAY=1;
	public static final int ACTION_CONFIRM_PAY=2;

	/**
	 * login() resets this to ACTION_LOGIN, and a successful login moves it to ACTION_PAY so the
	 * pay phase follows in the same run.
	 */
	private int action=ACTION_LOGIN;
	private String seesionId;
	private String payReference;

	// ----------------------- BASE64 ==========================
	static final byte[] base64Chars = {
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 
		'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
		'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 
		'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
	};

	private static final int NON_BASE_64 = -1; // non base 64 character
	// used to identify a '=' character indicating padding of the input.
	private static final int NON_BASE_64_PADDING = -3;

	static {
		// Every byte starts as NON_BASE_64, then each alphabet character maps to its position ('A'
		// to 0, 'a' to 26, '/' to 63) and '=' is marked as padding.
		for (int i = 0; i < reverseBase64Chars.length; ++i) {
			reverseBase64Chars[i] = NON_BASE_64;
		}
		for (byte i = 0; i < base64Chars.length; ++i) {
			reverseBase64Chars[base64Chars[i]] = i;
		}

		reverseBase64Chars['='] = NON_BASE_64_PADDING;

	}

	/**
	 * Starts a run on a new thread and returns true, or returns false and changes nothing while
	 * sending is still set. A null currency is sent as "0", and the screen size is read from
	 * returnCanvas now, so returnCanvas must be non-null.
	 */
	public boolean login(String user, String password, String toSkyCashId, String currency, 
			Disp returnCanvas, boolean fullCanvas, String enterPINMessage, 
			String cmessage, String captchaText, String amountInTicks) {
		boolean ret = false;		
		if (!sending) {				
			sending = true;
			action = ACTION_LOGIN;
			this.toSkyCashId = toSkyCashId;
			if (currency == null) currency = "0";
			this.user = user;
			this.password = password;
			this.currency = currency;
			this.returnCanvas = returnCanvas;
			this.fullCanvas = fullCanvas;
			this.enterPINMessage = enterPINMessage;
			this.cmessage = cmessage;
			screenWidth = returnCanvas.getWidth();
			screenHeight = returnCanvas.getHeight();
			this.captchaText = captchaText;
			this.amountInTicks = amountInTicks;
			thread = new Thread(this);
			thread.start();
			ret = true;
		}
		return ret;
	}

	private Thread thread;
	private boolean sending;
	public boolean isSending() {
		return sending;
	}

	private int screenWidth,screenHeight;
	private String serverErrorMessage;
	private String readableErrorMessage;
	public String getReadableErrorMessage() {
		return readableErrorMessage;
	}
	public String getServerErrorMessage() {
		return serverErrorMessage;
	}

	/**
	 * Works through the phases in order, each a POST to the same URL with a JSON body followed by
	 * a read of the whole reply; a phase that fails records a code, clears sending and returns, so
	 * a later phase runs only after the earlier ones succeed.
	 */
	public void run() {
		if (action == ACTION_LOGIN) {
			try {
				URLConnection conn = new URL(SKY_CASH_URL).openConnection();
				HttpURLConnection c = (HttpURLConnection) conn;
				c.setAllowUserInteraction(false);
				c.setInstanceFollowRedirects(true);
				c.setRequestMethod("POST");
				String LF="\n";

				String request="";
				request+="{"+LF;
				request+="	\"credentials\":\""+jsonEscape(password)+"\","+LF;
				request+="	\"applicationType\":\"JAVAME\","+LF;
				request+="	\"locale\":\"PL\","+LF;
				request+="	\"displaySize\":\""+screenWidth+"x"+screenHeight+"\","+LF;
				// The captcha size asked for is 90% of the screen width by 30 pixels, e.g. a 240
				// pixel wide display gives "216x30".
				request+="	\"captchaImageSize\":\""+(screenWidth*9/10)+"x"+30+"\","+LF;
				request+="	\"skyCashId\":\""+jsonEscape(user)+"\","+LF;
				if (captchaText != null) {
					request+="	\"captchaText\":\""+jsonEscape(captchaText)+"\","+LF;
				}
				request+="	\"procedureName\":\"loginUser\""+LF;

				request+="}";

				c.setRequestProperty("Content-Type", "application/octet-stream");
				DataOutputStream dos = new DataOutputStream(c.getOutputStream());
				byte[] b = request.getBytes("UTF-8");
				dos.write(b, 0, b.length);
				dos.flush();
				dos.close();

				c.connect();
				int rc = c.getResponseCode();
				// The throw lands in the catch below, which replaces this code with
				// LOGIN_EXCEPTION; serverErrorMessage keeps the "rc=" text with the status.
				if (rc != HttpURLConnection.HTTP_OK) {
					result = LOGIN_CONNECTION_FAILED;
					serverErrorMessage = "rc="+rc;
					throw new Exception("Connection failed\nResponseCode " + rc);
				}
				DataInputStream dis = new DataInputStream(c.getInputStream());
				String s="";
				int i=0;
				// Reads until end of stream, one byte per char, so a multi-byte UTF-8 character
				// becomes several chars.
				while(i!=-1) { 
					i=dis.read(); 
					if (i!=-1) {
						s+=(char)i; 
					}
				}
				dis.close();

				// Of the codes isError can set, only CAPTCHA_REQUIRED and NOT_AUTHORIZED survive
				// here; NOT_ENOUGH_MONEY, for instance, ends as LOGIN_CONNECTION_FAILED.
				if (isError(s)) {
					if (result!=CAPTCHA_REQUIRED && result!=NOT_AUTHORIZED) result = LOGIN_CONNECTION_FAILED;
					sending=false;
					return;
				}
				String SESSION_MARKER="\"sessionId\":";
				int pos = s.indexOf(SESSION_MARKER);
				if (pos==-1) {
					result = LOGIN_NO_SESSION_ID_OBTAINED;
					sending=false;
					return;
				}
				// Skips the marker plus one character, the opening quote, so the reply must have
				// no space after the colon: for "sessionId":"ab12" the text up to the next quote
				// is ab12.
				pos+=SESSION_MARKER.length()+1;
				int endPos = s.indexOf('"', pos);
				if (endPos==-1) {
					result = LOGIN_NO_SESSION_ID_OBTAINED;
					sending=false;
					return;
				}
				seesionId = s.substring(pos, endPos);
				// login ok, change status to pay
				action=ACTION_PAY;
			} catch (Exception e) { 
				result=LOGIN_EXCEPTION;
				exc=e;
				e.printStackTrace(); 
				sending=false;
				return;
			}
		}

		if (action == ACTION_PAY) {			
			try {
				URLConnection conn = new URL(SKY_CASH_URL).openConnection();
				HttpURLConnection c = (HttpURLConnection) conn;
				c.setAllowUserInteraction(false);
				c.setInstanceFollowRedirects(true);
				c.setRequestMethod("POST");

				c.setRequestProperty("Content-Type", "application/octet-stream");
				DataOutputStream dos = new DataOutputStream(c.getOutputStream());
				String l = "\n";
				String request="{"+l;
				request+="	\"sessionId\":\""+jsonEscape(seesionId)+"\","+l;
				request+="	\"currency\":\""+jsonEscape(currency)+"\","+l;
				request+="	\"toSkyCashId\":\""+jsonEscape(toSkyCashId)+"\","+l;
				request+="	\"fromSkyCashId\":\""+jsonEscape(user)+"\","+l;
				if (amountInTicks!=null) {
					request+="	\"amountInTicks\":\""+jsonEscape(amountInTicks)+"\","+l;
				}
				request+="	\"procedureName\":\"initPay\""+l;
				request+="}";
				byte[] b = request.getBytes("UTF-8");
				dos.write(b, 0, b.length);    	  
				dos.close();

				c.connect();
				int rc = c.getResponseCode();
				if (rc != HttpURLConnection.HTTP_OK) {
					result = PAY_CONNECTION_FAILED;
					serverErrorMessage = "rc="+rc;
					throw new Exception("Connection failed");
				}
				DataInputStream dis = new DataInputStream(c.getInputStream());
				String s="";
				int i=0;
				while(i!=-1) { 
					i=dis.read(); 
					if (i!=-1) {
						s+=(char)i; 
					}
				}
				dis.close();
				// Only NOT_AUTHORIZED from isError is kept; NOT_ENOUGH_MONEY and
				// PAY_LIMIT_EXCEEDED become PAY_CONNECTION_FAILED.
				if (isError(s)) {
					if (result!=NOT_AUTHORIZED) result = PAY_CONNECTION_FAILED;
					sending=false;
					return;
				}
				String PAY_REFERENCE_MARKER="\"payReference\":";
				int pos = s.indexOf(PAY_REFERENCE_MARKER);
				if (pos==-1) {
					result = PAY_EXCEPTION;
					sending=false;
					return;
				}
				pos+=PAY_REFERENCE_MARKER.length()+1;
				int endPos = s.indexOf('"', pos);
				if (endPos==-1) {
					result = PAY_EXCEPTION;
					sending=false;
					return;
				}
				payReference = s.substring(pos, endPos);

				// The accepted value runs from the colon to the end of its line, so a newline must
				// follow it; a value starting with false stops with PAY_NOT_ACCEPTED, anything
				// else counts as accepted.
				String ACCEPTED_MARKER="\"accepted\":";
				pos = s.indexOf(ACCEPTED_MARKER);
				if (pos==-1) {
					result = PAY_EXCEPTION;
					sending=false;
					return;
				}
				pos+=ACCEPTED_MARKER.length();
				endPos = s.indexOf('\n', pos);
				if (endPos==-1) {
					result = PAY_EXCEPTION;
					sending=false;
					return;
				}
				if (s.substring(pos, endPos).startsWith("false")) {
					result = PAY_NOT_ACCEPTED;
					sending=false;
					return;
				}

				// pay status ok, ready for confirm pay
			} catch (Exception e) { 
				result=PAY_EXCEPTION;
				exc=e;
				e.printStackTrace(); 
				sending=false;
				return;
			}			
		}
		if (action == ACTION_CONFIRM_PAY) {
			try {
				URLConnection conn = new URL(SKY_CASH_URL).openConnection();
				HttpURLConnection c = (HttpURLConnection) conn;
				c.setAllowUserInteraction(false);
				c.setInstanceFollowRedirects(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "application/octet-stream");
				DataOutputStream dos = new DataOutputStream(c.getOutputStream());

				String LF="\n";
				String request="{"+LF;
				request+="	\"paymentReference\":\""+jsonEscape(payReference)+"\","+LF;
				request+="	\"credentials\":\""+jsonEscape(PIN)+"\","+LF;
				request+="	\"notify\":false,"+LF;
				request+="	\"cmessage\":\""+jsonEscape(cmessage)+"\","+LF;
				request+="	\"sessionId\":\""+jsonEscape(seesionId)+"\","+LF;
				request+="	\"procedureName\":\"confirmPay\""+LF;
				request+="}";
				byte[] b = request.getBytes("UTF-8");
				dos.write(b, 0, b.length);    	  
				dos.close();

				c.connect();
				int rc = c.getResponseCode();
				if (rc != HttpURLConnection.HTTP_OK) {
					result = CONFIRM_PAY_CONNECTION_FAILED;
					serverErrorMessage = "rc="+rc;
					throw new Exception("Connection failed");
				}
				DataInputStream dis = new DataInputStream(c.getInputStream());
				String s="";
				int i=0;
				while(i!=-1) { 
					i=dis.read(); 
					if (i!=-1) {
						s+=(char)i; 
					}
				}
				dis.close();
				// A NOT_AUTHORIZED refusal at this step is reported as WRONG_PIN; any other error
				// becomes CONFIRM_PAY_CONNECTION_FAILED.
				if (isError(s)) {
					if (result!=NOT_AUTHORIZED) result = CONFIRM_PAY_CONNECTION_FAILED;
					else result=WRONG_PIN;
					sending=false;
					return;
				}

				String RESULT_MARKER="\"result\":";
				int pos = s.indexOf(RESULT_MARKER);
				if (pos==-1) {
					result = PAY_EXCEPTION;
					sending=false;
					return;
				}
				// The result value is matched with its quotes, up to the end of its line; only a
				// value starting with "ok" gives OK.
				pos+=RESULT_MARKER.length();
				int endPos = s.indexOf('\n', pos);
				if (endPos==-1) {
					result = PAY_EXCEPTION;
					sending=false;
					return;
				}
				if (s.substring(pos, endPos).startsWith("\"ok\"")) {
					result = OK;
					sending=false;
					return;					
				} else {
					result = CONFIRM_PAY_NOT_ACCEPTED;
					sending=false;
					return;					
				}

			} catch (Exception e) { 
				result=CONFIRM_PAY_EXCEPTION;e.printStackTrace(); 
				exc =e;
				sending=false;
			}			
		}
	}

	/**
	 * Escapes a value for a JSON string literal: quote, backslash and the common control
	 * characters get short escapes, while other characters below 0x20 and U+2028/U+2029 get a
	 * backslash-u escape padded to four hex digits, e.g. char 0x1 is written as u0001 after a
	 * backslash. String.valueOf turns a null value into the four letters null.
	 */
	private static String jsonEscape(String value) {
		String str = String.valueOf(value);
		StringBuffer sb = new StringBuffer(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			switch (ch) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
					String hex = Integer.toHexString(ch);
					sb.append("\\u");
					for (int k = hex.length(); k < 4; k++) sb.append('0');
					sb.append(hex);
				} else {
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns true only when an errorMessage value is present and non-empty. Along the way it
	 * stores serverErrorMessage and any additionalMessage text, and maps known texts onto result:
	 * NOT_ENOUGH_MONEY_MSG, the daily and monthly limit messages, NOT_AUTHORIZED_MSG, and
	 * CAPTCHA_REQUIRED_MSG, which also decodes the captcha image.
	 */
	private boolean isError(String s) {
		String ERROR_MARKER="\"errorMessage\":";
		int pos = s.indexOf(ERROR_MARKER);
		if (pos==-1) return false;
		pos+=ERROR_MARKER.length()+1;
		int endPos = s.indexOf('"', pos);
		if (endPos==-1) return false;
		serverErrorMessage = s.substring(pos, endPos);
		boolean isError = endPos>pos;
		// readable message
		String DISPLAYABLE_MESSAGE_MARKER="\"additionalMessage\"";
		pos = s.indexOf(DISPLAYABLE_MESSAGE_MARKER);
		if (pos!=-1) {
			pos+=DISPLAYABLE_MESSAGE_MARKER.length()+1;
			endPos = s.indexOf('"', pos);
			if (endPos!=-1) {
				readableErrorMessage = s.substring(pos, endPos);
			} 
		}
		String CAPTCHA_REQUIRED = "CAPTCHA_REQUIRED_MSG";
		String NOT_ENOUGH_MONEY = "NOT_ENOUGH_MONEY_MSG";
		// check error message
		if (serverErrorMessage.equals(NOT_ENOUGH_MONEY)) {
			result = SkyCashClient.NOT_ENOUGH_MONEY;
		} else if (serverErrorMessage.equals(CAPTCHA_REQUIRED)) {
			// The captcha is the first string after the first '[' in the reply, skipping the
			// bracket and the opening quote. base64DecodeImage catches its own errors, so a failed
			// decode can leave a null captcha while result is still CAPTCHA_REQUIRED.
			try {
				pos = s.indexOf("[")+2;
				endPos = s.indexOf('"', pos);
				this.captcha = base64DecodeImage(s,  pos, endPos);
				result = SkyCashClient.CAPTCHA_REQUIRED;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (serverErrorMessage.equals("MONTHLY_LIMIT_EXCEEDED_MSG") || 
				serverErrorMessage.equals("DAILY_LIMIT_EXCEEDED_MSG")) {
			result = PAY_LIMIT_EXCEEDED;
		} else if (serverErrorMessage.equals("NOT_AUTHORIZED_MSG")) {
			result = NOT_AUTHORIZED;
		}
		return isError;
	}
	public Bitmap getCaptcha() {
		return captcha;
	}

	private Bitmap captcha;

	/**
	 * Decodes s from pos up to endPos four characters at a time and hands the bytes to
	 * BitmapFactory, giving null if decoding throws or the bytes are no image. The span must be a
	 * multiple of four long, since each group reads i+1 to i+3. For digits 19, 22, 4 and '=':
	 * first byte (19<<2)|(22>>4) = 77, second (22<<4)|(4>>2) = 353, of which write keeps the low 8
	 * bits, 97; the third is skipped as padding.
	 */
	public static Bitmap base64DecodeImage(String s, int pos, int endPos) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out =new DataOutputStream(baos);
		try {
			int[] c = new int[4];
			for (int i = pos; i < endPos;i+=4) {					
				c[0] = reverseBase64Chars[s.charAt(i)];
				c[1] = reverseBase64Chars[s.charAt(i+1)];
				c[2] = reverseBase64Chars[s.charAt(i+2)];
				c[3] = reverseBase64Chars[s.charAt(i+3)];

				out.write(((c[0] << 2) & 0xff) | ((c[1] >> 4) & 0xff));

				if (c[2] != NON_BASE_64_PADDING) {
					out.write(((c[1] << 4) | (c[2] >> 2)));

					if (c[3] != NON_BASE_64_PADDING) {
						out.write(((c[2] << 6) | c[3]));
					}
				}
			}
			out.close();

			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			return BitmapFactory.decodeStream(bais);	
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace(); return null;
			}
		}
	}

	public int getResult() {
		return result;
	}

	Exception exc;
}
