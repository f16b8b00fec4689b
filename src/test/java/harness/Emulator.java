package harness;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator's headless mode and acts on it as a user would: commands,
 * keys, typed text; and reads what the current screen shows.
 */
public final class Emulator {
	public final MIDlet midlet;
	private final DisplayAccess access;

	private Emulator(MIDlet midlet) {
		this.midlet = midlet;
		this.access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Starts the MIDlet with its file roots c/ and e/ under home. */
	public static Emulator start(String midletClass, File home) throws Exception {
		System.setProperty("user.home", home.getPath());
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystem", midletClass });
		return started(midletClass, null);
	}

	/** Ends the MIDlet and starts it again in the same host, whose record stores stay. */
	public Emulator restart() throws Exception {
		midlet.notifyDestroyed();
		Method instance = Common.class.getDeclaredMethod("getInstance");
		instance.setAccessible(true);
		((Common) instance.invoke(null)).initMIDlet(true);
		return started(midlet.getClass().getName(), midlet);
	}

	private static Emulator started(String midletClass, MIDlet old) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			if (m != null && m != old && m.getClass().getName().equals(midletClass)
					&& Display.getDisplay(m).getCurrent() != null) {
				Emulator emulator = new Emulator(m);
				emulator.settle();
				return emulator;
			}
			Thread.sleep(20);
		}
		throw new AssertionError(midletClass + " showed no screen");
	}

	/** Whether the host still runs this MIDlet (after it ends, the launcher runs instead). */
	public boolean running() {
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	public Displayable screen() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits until the events queued so far, and those they queue, have run. */
	public void settle() throws InterruptedException {
		for (int i = 0; i < 3 && running(); i++) {
			onEventThread(new Runnable() {
				public void run() {
				}
			});
		}
	}

	private void onEventThread(Runnable r) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		final Runnable task = r;
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					done.countDown();
				}
			}
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the event thread did not answer");
		}
	}

	/** Waits, up to ten seconds, until the screen's text holds the given text. */
	public void waitFor(String expected) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!text().contains(expected)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no \"" + expected + "\" in: " + text());
			}
			Thread.sleep(50);
		}
	}

	/** The labels of the commands on the current screen. */
	public java.util.List<String> commands() throws Exception {
		java.util.List<String> labels = new ArrayList<String>();
		for (Object c : commandsOf(screen())) {
			labels.add(((Command) c).getLabel());
		}
		return labels;
	}

	private static Vector<?> commandsOf(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<?>) m.invoke(d);
	}

	/** Presses the command with this label on the current screen. */
	public void command(String label) throws Exception {
		final Displayable d = screen();
		for (Object o : commandsOf(d)) {
			final Command c = (Command) o;
			if (c.getLabel().equals(label)) {
				fire(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " among " + commands());
	}

	private void fire(final Command c, final Displayable d) throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				access.commandAction(c, d);
			}
		});
		settle();
	}

	/** Selects the list entry with this text, as the Select key does. */
	public void select(String entry) throws Exception {
		List list = (List) screen();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				list.setSelectedIndex(i, true);
				fire(List.SELECT_COMMAND, list);
				return;
			}
		}
		throw new AssertionError("no entry " + entry + " in " + text());
	}

	/** Highlights the list entry with this text without selecting it. */
	public void highlight(String entry) {
		List list = (List) screen();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				list.setSelectedIndex(i, true);
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** Presses the button item with this text. */
	public void button(String text) throws Exception {
		Form form = (Form) screen();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (item instanceof StringItem && text.equals(((StringItem) item).getText())) {
				final Item button = item;
				final Command c = (Command) field(Item.class, "defaultCommand").get(item);
				final ItemCommandListener listener =
						(ItemCommandListener) field(Item.class, "commandListener").get(item);
				onEventThread(new Runnable() {
					public void run() {
						listener.commandAction(c, button);
					}
				});
				settle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Presses and releases a key on the current screen. */
	public void key(int keyCode) throws Exception {
		access.keyPressed(keyCode);
		access.keyReleased(keyCode);
		settle();
	}

	/** Types into the current text box, or the form's field with this label. */
	public void type(String label, String text) {
		Displayable d = screen();
		if (d instanceof TextBox) {
			((TextBox) d).setString(text);
			return;
		}
		Form form = (Form) d;
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof TextField && label.equals(form.get(i).getLabel())) {
				((TextField) form.get(i)).setString(text);
				return;
			}
		}
		throw new AssertionError("no field " + label);
	}

	public void type(String text) {
		type(null, text);
	}

	/** Chooses the entry of the form's choice group with this label. */
	public void choose(String label, String entry, boolean selected) {
		Form form = (Form) screen();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof ChoiceGroup && label.equals(form.get(i).getLabel())) {
				ChoiceGroup group = (ChoiceGroup) form.get(i);
				for (int j = 0; j < group.size(); j++) {
					if (group.getString(j).equals(entry)) {
						group.setSelectedIndex(j, selected);
						return;
					}
				}
			}
		}
		throw new AssertionError("no choice " + label + ": " + entry);
	}

	/** What the current screen shows, a line each: title, items, entries or drawn text. */
	public String text() throws Exception {
		Displayable d = screen();
		StringBuilder s = new StringBuilder();
		if (d.getTitle() != null) {
			s.append(d.getTitle()).append('\n');
		}
		if (d instanceof Form) {
			Form form = (Form) d;
			for (int i = 0; i < form.size(); i++) {
				s.append(itemText(form.get(i))).append('\n');
			}
		} else if (d instanceof List) {
			List list = (List) d;
			for (int i = 0; i < list.size(); i++) {
				s.append(list.getString(i)).append('\n');
			}
		} else if (d instanceof TextBox) {
			s.append(((TextBox) d).getString()).append('\n');
		} else if (d instanceof Alert) {
			s.append(((Alert) d).getString()).append('\n');
		} else if (d instanceof Canvas) {
			// texts drawn at the same height make one line
			int y = Integer.MIN_VALUE;
			for (Screen.Text t : paint().texts) {
				if (t.y != y && y != Integer.MIN_VALUE) {
					s.append('\n');
				}
				s.append(t.text);
				y = t.y;
			}
			s.append('\n');
		}
		return s.toString();
	}

	private static String itemText(Item item) {
		String label = item.getLabel() == null ? "" : item.getLabel();
		if (item instanceof StringItem) {
			return label + ((StringItem) item).getText();
		}
		if (item instanceof TextField) {
			return label + ((TextField) item).getString();
		}
		if (item instanceof ChoiceGroup) {
			ChoiceGroup group = (ChoiceGroup) item;
			StringBuilder s = new StringBuilder(label);
			for (int i = 0; i < group.size(); i++) {
				if (group.isSelected(i)) {
					s.append(" [").append(group.getString(i)).append(']');
				}
			}
			return s.toString();
		}
		return label;
	}

	/** Paints the current canvas, as the host does, and returns what it drew. */
	public Screen paint() throws Exception {
		final Displayable d = screen();
		final Screen screen = new Screen(d.getWidth(), d.getHeight());
		onEventThread(new Runnable() {
			public void run() {
				access.paint(screen);
			}
		});
		return screen;
	}
}
