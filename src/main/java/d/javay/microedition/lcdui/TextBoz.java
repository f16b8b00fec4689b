/*
 * A Form that stands in for a text box: it wraps one TextField, forwards the text-box style calls
 * (getString, setString, insert, sizes and constraints) to it, and adds machine translation of its
 * text. Pickers for source language, target language and network mode are preselected from
 * Database. Three buttons translate, undo the last translation or bring back the starting text.
 * Translation runs on a new thread that saves the picker choices, fetches a JSON reply from the
 * Google translate web service over HTTP in the chosen network mode and puts the extracted text
 * into the field.
 */
package d.javay.microedition.lcdui;

import cyratro.Static;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class TextBoz extends Form implements ItemCommandListener
{
    private TextField textfield;
	/**
	 * Shared by every form; created in cinitclone, cleared in clears, and told apart in
	 * commandAction by identity.
	 */
	private static Command CMD_TRANSLATE, CMD_UNDO, CMD_RESTORE;
	private String oldcontent;
	private String originalContent;
    private StringItem item;
	/**
	 * Parallel to languageCodes: display name i goes with language code i. Both have 42 entries and
	 * must stay in step.
	 */
	private String[] languageNames = { "English", "Chinese (Simplified)", "Chinese (Traditional)", "Albanian", "Arabic",
								"Estonian", "Bulgarian", "Polish", "Korean", "Danish", "German", "Russian", 
								"French", "Tagalog", "Finnish", "Gaelic (Irish)", "Dutch", "Catalan (Spain)", 
								"Czech", "Croatian", "Latvian", "Lithuanian", "Romanian", "Maltese", "Norwegian", 
								"Portuguese", "Japanese", "Swedish", "Serbian", "Slovenian", "Slovak", "Thai", 
								"Turkish", "Ukrainian", "Spanish", "Hebrew", "Greek", "Hungarian", "Italian", 
								"Hindi","Indonesian (Bahasa)", "Vietnamese" };
								
	private String[] languageCodes = { "en", "zh-cn", "zh-tw", "sq", "ar", "et", "bg", "pl", "ko", "da", "de", "ru", 
								 "fr", "tl", "fi", "gl", "nl", "ca", "cs", "hr", "lv", "lt", "ro", "mt", "no", 
								 "pt", "ja", "sv", "sr", "sl", "sk", "th", "tr", "uk", "es", "iw", "el", "hu", 
								 "it", "hi","id", "vi" };
								 								
	/**
	 * Index 0 and 1 match the Database.net values checked in get(): 0 takes the gateway branch, 1
	 * opens the URL itself first.
	 */
	private String[] network = { "CMWAP", "CMNET" };
	
	/**
	 * Both language pickers list languageNames in order, so a selected index is also an index into
	 * languageCodes.
	 */
	private ChoiceGroup chooseold  = new ChoiceGroup("Original Language", ChoiceGroup.POPUP, languageNames, null);
	private ChoiceGroup choosenew  = new ChoiceGroup("Languages", ChoiceGroup.POPUP, languageNames, null);
	private ChoiceGroup choosenet= new ChoiceGroup("Network Settings", ChoiceGroup.POPUP, network, null);

	static {
		Static.regClass(7);
		cinitclone();
	}
	
    public TextBoz(String title, String content, int max, int type)
    {
        super(title);
		// Loaded first because the pickers below are preselected from the stored oldindex,
		// newindex and net.
		Database.load();
        textfield = new TextField("Google Translate", content, max, type);
		// Both snapshots start as the initial text. oldcontent is replaced before each
		// translation, while originalContent keeps the original.
		oldcontent = content;
		originalContent = content;
		append(textfield);
		append(chooseold);
		chooseold.setSelectedIndex(Database.oldindex, true);
		append(choosenew);
		choosenew.setSelectedIndex(Database.newindex, true);
		// item is reused for each button; each button's listener is this form, so commandAction
		// receives all three default commands.
		item = new StringItem("", "Translation", Item.BUTTON);
		item.setDefaultCommand(CMD_TRANSLATE);
		item.setItemCommandListener(this);
		append(item);
		item = new StringItem("", "Cancel", Item.BUTTON);
		item.setDefaultCommand(CMD_UNDO);
		item.setItemCommandListener(this);
		append(item);
		item = new StringItem("", "Recovery", Item.BUTTON);
		item.setDefaultCommand(CMD_RESTORE);
		item.setItemCommandListener(this);
		append(item);
		append(choosenet);
		choosenet.setSelectedIndex(Database.net, true);
    }
	
	private String[] spliturl(String address)
	{
		String domain = "", url = "";
		int index = address.indexOf("http://");
		if (index != -1) {
			address = address.substring(7, address.length());
		}
		index = address.indexOf("/");
		if (index != -1) {
			url = address.substring(index+1, address.length());
			domain = address.substring(0, index);
		}
		return new String[] { domain, url };
	}
	
	/**
	 * Replaces every non-overlapping occurrence from left to right: replace("ab", "x", "aabab")
	 * gives "axx"; any null argument gives null.
	 */
	private String replace(String from, String to, String source)
    {
        if (source == null || from == null || to == null) {
			return null;
		}
		StringBuffer bf = new StringBuffer();
		int index;
		while ((index = source.indexOf(from)) != -1) {
			bf.append(source.substring(0, index) + to);
			source = source.substring(index + from.length());
		}
		bf.append(source);
		return bf.toString();
    }
	
	/**
	 * Returns the body decoded as UTF-8, or an empty string if opening or the headers fail; a
	 * failure while reading the body adds a line break and the exception text to what was read.
	 */
	private String get(String url)
	{
		System.out.println(url);
		HttpConnection hc = null;
		InputStream in = null;
		String rs = "";
		StringBuffer sb = new StringBuffer();
		try {
			// Mode 0 sends only the path to a fixed gateway host and passes the real host in
			// X-Online-Host.
			if (Database.net == 0) {//WAP
				String[] urlarr = spliturl(url);
				hc = (HttpConnection) Connector.open("http://10.0.0.172:80/" + urlarr[1], Connector.READ, true);
				hc.setRequestProperty("X-Online-Host", urlarr[0]);
				hc.setRequestProperty("Accept", "*/*");
				hc.setRequestProperty("Connection", "Keep-Alive");
				hc.setRequestMethod("GET");
				
				// A WML reply makes it close and open the request once more, and the second reply
				// is used whatever its type. A missing Content-Type gives null here, which ends in
				// an empty result.
				String s = hc.getHeaderField("Content-Type");
				if (s.indexOf("text/vnd.wap.wml") > -1) {
					hc.close();
					hc = (HttpConnection) Connector.open("http://10.0.0.172:80/" + urlarr[1], Connector.READ, true);
					hc.setRequestProperty("X-Online-Host", urlarr[0]);
					hc.setRequestProperty("Accept", "*/*");
					hc.setRequestProperty("Connection", "Keep-Alive");
					hc.setRequestMethod("GET");
				}
			} else if (Database.net == 1) {
				hc = (HttpConnection) Connector.open(url, Connector.READ, true);
				hc.setRequestProperty("Accept", "*/*");
				hc.setRequestMethod("GET");
				hc.setRequestProperty("Connection", "Keep-Alive");

				String s = hc.getHeaderField("Content-Type");
				if (s.indexOf("text/vnd.wap.wml") > -1) {
					hc.close();
					// In mode 1 the retry goes to the gateway host with the full URL appended as
					// its path.
					hc = (HttpConnection) Connector.open("http://10.0.0.172:80/" + url, Connector.READ, true);
					hc.setRequestProperty("Accept", "*/*");
					hc.setRequestProperty("Connection", "Keep-Alive");
					hc.setRequestMethod("GET");
				}
			}
			in = hc.openInputStream();
			int ch = 0;
			InputStreamReader isr = new InputStreamReader(in, "utf-8");
			try {
				while ((ch = isr.read()) != -1) {
					sb.append((char) ch);
				}
			} catch (Exception ex) {
				sb.append("\r\n");
				sb.append(ex.toString());
			}
			rs = sb.toString();
			isr.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (hc != null) {
				try {
					hc.close();
					hc = null;
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (Exception e) {
				}
			}
		}
		return rs;
	}
	/**
	 * Takes the string value after "key": with no space around the colon; the +4 skips the key's
	 * closing quote, the colon and the opening quote. For {"translatedText":"Hola"} it returns
	 * Hola, and a missing key returns the whole text.
	 */
	private String getvalue(String str, String text)
	{
		int index = text.indexOf("\"" + str + "\"");
		if (index != -1) {
			text = text.substring(index + str.length() + 4, text.length());
			int end = text.indexOf("\"");
			if (end != -1) {
				text = text.substring(0, end);
			}
		}
		return text;
	}
	public String getString() {
		return textfield.getString();
	}

	/**
	 * null empties the field, as MIDP has it; MicroEmulator's TextField would throw on it.
	 */
	public void setString(String str) {
		textfield.setString(str == null ? "" : str);
	}

	public int getCaretPosition() {
		return textfield.getCaretPosition();
	}

	public int getConstraints() {
		return textfield.getConstraints();
	}

	public int getMaxSize() {
		return textfield.getMaxSize();
	}

	public void insert(char[] data, int offset, int length, int position) {
		textfield.insert(data, offset, length, position);
	}

	public void insert(String str, int pos) {
		textfield.insert(str, pos);
	}

	public int setMaxSize(int maxSize) {
		return textfield.setMaxSize(maxSize);
	}

	public void setConstraints(int constraints) {
		textfield.setConstraints(constraints);
	}

	public void setChars(char[] data, int offset, int length) {
		textfield.setChars(data, offset, length);
	}
	
	public void commandAction(Command command, Item displayItem)
	{
		
		// Restore and undo return at once; both replace the field text and leave oldcontent as it
		// is.
		if (command == CMD_RESTORE) {
			textfield.setString(originalContent);
			return;
		}
		
		if (command == CMD_UNDO) {
			textfield.setString(oldcontent);
			return;
		}

		if (command == CMD_TRANSLATE) {
			// An empty field starts no request.
			if (!textfield.getString().equals("")) {
				// The network call runs off the command callback; the pickers are read when the
				// thread runs.
				new Thread(new Runnable() { 
						public void run() {
							int oldIndex = chooseold.getSelectedIndex();
							int newIndex = choosenew.getSelectedIndex();
							// Choices are saved before the request, so the next form preselects
							// them even if the request fails.
							Database.oldindex = oldIndex;
							Database.newindex = newIndex;
							Database.net = choosenet.getSelectedIndex();
							Database.saveInterface();
							
							String txt = textfield.getString();
							//old content
							oldcontent = txt;
							//old content
							
							txt = URLEncoder.encode(txt, "utf-8");
							// langpair is sent as source%7Ctarget, the URL-encoded form of
							// source|target; English to German gives en%7Cde.
							String res = get("http://ajax.googleapis.com/ajax/services/language/translate?v=1.0&q=" + txt + "&langpair=" + languageCodes[oldIndex] + "%7C" + languageCodes[newIndex]);
							// A failed request leaves the text as it is.
							if (res.length() == 0) {
								return;
							}
							
							System.out.println("res:" + res);
							res = getvalue("translatedText", res);
							// Curly closing quotes become plain quotes, then JSON-escaped HTML
							// entities for apostrophe, greater-than, less-than, ampersand and
							// quote become those characters.
							res = res.replace('\u201d', '\"');
							res = replace("\\u0026#39;", "'", res);
							res = replace("\\u0026gt;", ">", res);
							res = replace("\\u0026lt;", "<", res);
							res = replace("\\u0026amp;", "&", res);
							res = replace("\\u0026quot;", "\"", res);								
							// If the key was not found, this is the whole reply.
							textfield.setString(res);
						}
				}).start();
			}
			return;
		}
	}

	/**
	 * Runs from the static block on class load, before any constructor assigns these as button
	 * defaults; priorities 1 to 3 order them.
	 */
	public static void cinitclone() {
		CMD_TRANSLATE = new Command("Translation", Command.ITEM, 1);
		CMD_UNDO = new Command("Cancel", Command.ITEM, 2);
		CMD_RESTORE = new Command("Recovery", Command.ITEM, 3);		
	}


	/**
	 * Forms built after this get null default commands until cinitclone runs again.
	 */
	public static void clears() {
		CMD_TRANSLATE = null;
		CMD_UNDO = null;
		CMD_RESTORE = null;	
	}
}
