/*
 * Runs a MIDP byte editor whose data is the shared static array EditorCanvas.data, edited at
 * textCanvas.cursor. The MIDlet builds a numbered menu, shows an EditorCanvas, and opens a TextBox
 * or Form for each menu action, with itself as the command listener of the menu, boxes and forms.
 * commandAction decides what to do from the command and the current screen, then writes bytes in
 * place or through insertBytes, removeBytes and replaceBytes, which swap in a resized array.
 * Search input is turned into bytes by syncFields and located by findSequence, which moves the
 * cursor and selection. Text can be transliterated between Latin and Cyrillic with fixed tables or
 * sent over HTTP for translation, and options are written back to EditorCanvas statics and
 * SettingsStore.
 */
package c.dzanis;

import c.EditorCanvas;
import c.FileStore;
import c.Initializer;
import c.Preloader;
import c.SettingsStore;
import c.Static;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * state is 0 until startApp has built the menu and canvas, then 1. Most other fields hold the
 * screen now shown, or text and search values carried over when those screens are rebuilt.
 */
public class dzanis extends MIDlet implements CommandListener {
    /**
     * UTF-8 bytes of the last text confirmed in the text box.
     */
    public byte[] encodedText = null;
    /**
     * Set by loadTextAtCursor when the cursor follows a marker byte and a two-byte length; the
     * next text insertion rewrites those two length bytes and clears it.
     */
    public boolean needsLengthHeader = false;
    /**
     * Byte count of the string loaded at the cursor, which the next text insertion replaces; 0
     * means the new bytes are inserted and nothing is overwritten.
     */
    public int textLength = 0;
    public String sourceText = "";
    public String hintText = "Inserte Texto";
    /**
     * Static so that the static showAlert can reach it; the constructor sets it.
     */
    public static Display disp;
    public int state;
    public List menuList;
    /**
     * Kept between openings of the search form, which is rebuilt from these three strings each
     * time.
     */
    public String searchText = "", searchCode = "", searchNumeric = "";
    public int matchCount = 0;
    /**
     * filePrefix is put in front of the name typed into inputBox when saving.
     */
    public String filePrefix = "", pendingName = "";
    /**
     * commandAction tells commands apart with equals on these single instances. The MIDP command
     * types only hint at soft-key placement and play no part in the logic.
     */
    public Command okCommand = new Command("Ok", Command.SCREEN, 1),
        backCommand = new Command("Volver", Command.BACK, 1),
        saveCommand = new Command("Guardar", Command.CANCEL, 1),
        espRusCommand = new Command("Esp->Rus", Command.OK, 1),
        rusEspCommand = new Command("Rus->Esp", Command.HELP, 1),
        engRusCommand = new Command("Eng->Rus", Command.STOP, 1),
        rusEngCommand = new Command("Rus->Eng", Command.EXIT, 1),
        encodeCommand = new Command("Codificar texto", Command.ITEM, 1),
        clearCommand = new Command("Borrar", Command.ITEM, 1);
    public EditorCanvas textCanvas;
    public TextBox inputBox;
    public Form searchForm, optionsForm;
    public TextField searchTextField, searchCodeField, searchNumericField;
    /**
     * Bytes produced by syncFields from the first non-empty search field; null when all three are
     * empty.
     */
    public byte[] searchBytes;
    public ChoiceGroup sizeChoice, styleChoice, extrasChoice;
    public String[] sizeLabels = {
        "Fuente pequeña", "Fuente mediana", "Fuente grande"
    };
    public String[] styleLabels = {
        "ESTILO BOLD", "ESTILO CURSIVA", "ESTILO LLANO", "ESTILO DESTACADO"
    };
    /**
     * ChoiceGroup indexes are used directly as indexes here, so both arrays must keep the order of
     * sizeLabels and styleLabels.
     */
    public static int[] sizeValues, styleValues;
    public static int styleIndex, sizeIndex;
    /**
     * Mirrors the two Extras checkboxes, index 0 and index 1.
     */
    public static boolean[] extraFlags;
    /**
     * -1 plays the error sound and 1 the info sound. Any other value plays nothing and returns
     * false; otherwise the result is whether the device played the sound.
     */
    public boolean playSound(int type) {
        boolean success = false;

        if (type == -1) { // ERROR
            success = AlertType.ERROR.playSound(dzanis.disp);
        } else if (type == 1) { // INFO
            success = AlertType.INFO.playSound(dzanis.disp);
        }

        return success;
    }

    /**
     * Class.forName throws when a class is absent, so reaching an assignment means that class
     * loaded. The vendor-specific FileConnection is tried first, then the JSR-75 one, and true
     * means either is present.
     */
    public static boolean hasFileSupport() {
        boolean isSupported = false;
        
        try {
            Class.forName("com.siemens.mp.io.file.FileConnection");
            isSupported = true;
        } catch (Exception fileConnectionError) {
            // Primary file API not available
        }
        
        if (!isSupported) {
            try {
                Class.forName("javax.microedition.io.file.FileConnection");
                isSupported = true;
            } catch (Exception jsr75Error) {
                // JSR-75 file API not available
            }
        }
        
        return isSupported;
    }

    /**
     * Only requests garbage collection; nothing is saved on pause.
     */
    public void pauseApp() {
        System.gc();
        Runtime.getRuntime().gc();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    /**
     * disp must exist before startApp runs and before any call to showAlert or playSound.
     */
    public dzanis() {
        disp = Display.getDisplay(this);
    }

    public void startApp() throws MIDletStateChangeException {
        // startApp runs again when the MIDlet resumes after a pause; the state check keeps the
        // existing menu, canvas and cursor instead of rebuilding them.
        if (state != 1) {
            state = 1;
            // The order of the entries fixes their indexes 0 to 8, which openScreen passes to
            // setSelectedIndex and menuAction receives as its "Oznac" parameter.
            menuList = new List("Inserte:", Choice.IMPLICIT);
            menuList.append("Codigo", null);
            menuList.append("Texto Real", null);
            menuList.append("Codigo numerico", null);
            menuList.append("Añadir texto", null);
            menuList.append("Añadir Kbyte", null);
            menuList.append("Eliminar Kbyte", null);
            menuList.append("No de caracter", null);
            menuList.append("Búsqueda...", null);
            menuList.append("Regresar", null);
            menuList.addCommand(okCommand);
            menuList.addCommand(backCommand);

            try {
                // The three helper objects are built only for what their constructors do. An
                // IOException from any of them is only printed, so no canvas is shown and the
                // display stays as it was.
                new Preloader();
                textCanvas = new EditorCanvas(this);
                new Initializer();
                
                new SettingsStore();
                textCanvas.startMode(0);
                disp.setCurrent(textCanvas);
            } catch (IOException ioError) {
                ioError.printStackTrace();
            }
        }
    }

    /**
     * "Menu" shows the list with this MIDlet as listener. "Oznac" selects the index given in param
     * and opens that screen as if the user had picked it; a non-numeric or out-of-range param
     * throws and is ignored.
     */
    public void menuAction(String action, String param) {
        if (action == "Menu") {
            menuList.setCommandListener(this);
            disp.setCurrent(menuList);
        } else if (action == "Oznac") {
            try {
                menuList.setSelectedIndex(Integer.parseInt(param), true);
                this.openScreen(menuList.getString(menuList.getSelectedIndex()));
            } catch (Exception selectionError) {
                // Invalid menu item selection
            }
        }

    }

    /**
     * Each branch marks its own entry in menuList, so that commandAction can later tell from the
     * selected text which box an OK came from.
     */
    public void openScreen(String menuItem) {
        if (menuItem == "Codigo") {
            menuList.setSelectedIndex(0, true);
            // A box of at most two characters, prefilled with the hex form of the byte at the
            // cursor.
            this.inputBox = new TextBox("Codigo (00-FF)",
                EditorCanvas.toHex(EditorCanvas.data[this.textCanvas.cursor]), 2, TextField.ANY);
            this.inputBox.addCommand(okCommand);
            this.inputBox.addCommand(backCommand);
            this.inputBox.setCommandListener(this);
            this.disp.setCurrent(this.inputBox);
        } else if (menuItem == "Texto Real") {
            menuList.setSelectedIndex(1, true);
            // A byte of -48 or -47 is taken as the first of a pair and decoded together with the
            // next byte by decodeUtf8Pair; any other byte is shown as one char cast from the
            // signed byte.
            boolean isRussianChar = (EditorCanvas.data[this.textCanvas.cursor] == -48) |
                (EditorCanvas.data[this.textCanvas.cursor] == -47);
            if (isRussianChar) {
                this.inputBox = new TextBox("Simbolo(rus)", "" +
                    EditorCanvas.decodeUtf8Pair(EditorCanvas.data[this.textCanvas.cursor],
                        EditorCanvas.data[this.textCanvas.cursor + 1]), 1,
                    TextField.ANY);
            } else {
                this.inputBox = new TextBox("Texto Real", "" +
                    (char) EditorCanvas.data[this.textCanvas.cursor], 1, TextField.ANY);
            }

            this.inputBox.addCommand(okCommand);
            this.inputBox.addCommand(backCommand);
            this.inputBox.setCommandListener(this);
            this.disp.setCurrent(this.inputBox);
        } else if (menuItem == "Codigo numerico") {
            menuList.setSelectedIndex(2, true);
            // Allows at most five characters and is prefilled with toDecimal of the byte at the
            // cursor.
            this.inputBox = new TextBox("Codigo numerico (0-255)",
                EditorCanvas.toDecimal(EditorCanvas.data[this.textCanvas.cursor]), 5, TextField.NUMERIC);
            this.inputBox.addCommand(okCommand);
            this.inputBox.addCommand(backCommand);
            this.inputBox.setCommandListener(this);
            this.disp.setCurrent(this.inputBox);
        } else if (menuItem == "Añadir texto") {
            menuList.setSelectedIndex(3, true);
            // Titled hintText and prefilled with sourceText, both as left by loadTextAtCursor or
            // by the last transliteration, translation or clear; the box holds up to 1000
            // characters.
            this.inputBox = new TextBox(this.hintText, this.sourceText, 1000,
                TextField.ANY);
            this.inputBox.addCommand(okCommand);
            this.inputBox.addCommand(backCommand);
            // extraFlags[1] adds the transliteration commands and extraFlags[0] the online
            // translation commands.
            if (extraFlags[1]) {
                this.inputBox.addCommand(espRusCommand);
                this.inputBox.addCommand(rusEspCommand);
            }

            if (extraFlags[0]) {
                this.inputBox.addCommand(engRusCommand);
                this.inputBox.addCommand(rusEngCommand);
            }

            this.inputBox.addCommand(clearCommand);
            this.inputBox.setCommandListener(this);
            this.disp.setCurrent(this.inputBox);
        } else if (menuItem == "Añadir Kbyte") {
            menuList.setSelectedIndex(4, true);
            // Four digits limit each insert or remove to at most 9999 bytes.
            this.inputBox = new TextBox("Cantidad de entrada", "1",
                4, TextField.NUMERIC);
            this.inputBox.addCommand(okCommand);
            this.inputBox.addCommand(backCommand);
            this.inputBox.setCommandListener(this);
            this.disp.setCurrent(this.inputBox);
        } else if (menuItem == "Eliminar Kbyte") {
            menuList.setSelectedIndex(5, true);
            this.inputBox = new TextBox("Cantidad de entrada", "1",
                4, TextField.NUMERIC);
            this.inputBox.addCommand(okCommand);
            this.inputBox.addCommand(backCommand);
            this.inputBox.setCommandListener(this);
            this.disp.setCurrent(this.inputBox);
        } else if (menuItem == "No de caracter") {
            menuList.setSelectedIndex(6, true);
            // The position is shown 1-based, so cursor 0 appears as 1.
            this.inputBox = new TextBox("Selección de la posición", "" +
                (this.textCanvas.cursor + 1), 8, TextField.NUMERIC);
            this.inputBox.addCommand(okCommand);
            this.inputBox.addCommand(backCommand);
            this.inputBox.setCommandListener(this);
            this.disp.setCurrent(this.inputBox);
        } else if (menuItem == "Búsqueda...") {
            menuList.setSelectedIndex(7, true);
            // The form is rebuilt from the stored search strings each time, which is how encode
            // and transliteration results reach the screen.
            this.searchForm = new Form("Búsqueda");
            this.searchTextField = new TextField("Texto:", "" +
                this.searchText, 512, TextField.ANY);
            this.searchCodeField = new TextField("Codigo:", "" +
                this.searchCode, 512, TextField.ANY);
            this.searchNumericField = new TextField("Codigo numerico:", "" +
                this.searchNumeric, 512, TextField.ANY);
            this.searchForm.append(this.searchTextField);
            this.searchForm.append(this.searchCodeField);
            this.searchForm.append(this.searchNumericField);
            this.searchForm.addCommand(okCommand);
            this.searchForm.addCommand(backCommand);
            if (extraFlags[1]) {
                this.searchForm.addCommand(espRusCommand);
                this.searchForm.addCommand(rusEspCommand);
            }

            this.searchForm.addCommand(encodeCommand);
            this.searchForm.setCommandListener(this);
            this.disp.setCurrent(this.searchForm);
        } else if (menuItem == "Regresar") {
            menuList.setSelectedIndex(8, true);

            try {
                // Exceptions from update are only printed; the mode is reset and the canvas shown
                // either way.
                this.textCanvas.update();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            this.textCanvas.selectMode(0);
            this.disp.setCurrent(this.textCanvas);
        } else if (menuItem == "n") {
            this.optionsForm = new Form("Opciones");
            // The colour fields reuse searchCodeField and searchNumericField, so these references
            // point at the options form until the search form is built again. Colours are shown as
            // uppercase hex without leading zeros, with at most six digits.
            this.searchCodeField = new TextField("Añadir texto", "" +
                Integer.toHexString(EditorCanvas.textColor).toUpperCase(), 6, TextField.ANY);
            this.searchNumericField = new TextField("Color de fondo", "" +
                Integer.toHexString(EditorCanvas.backgroundColor).toUpperCase(), 6,
                TextField.ANY);
            this.sizeChoice = new ChoiceGroup("Tamaño de fuente",
                Choice.EXCLUSIVE, this.sizeLabels, null);
            this.sizeChoice.setSelectedIndex(sizeIndex, true);
            this.styleChoice = new ChoiceGroup("Estilo de fuente",
                Choice.EXCLUSIVE, this.styleLabels, null);
            this.styleChoice.setSelectedIndex(styleIndex, true);
            this.extrasChoice = new ChoiceGroup("Extras", Choice.MULTIPLE);
            this.extrasChoice.append("Reubicación", null);
            this.extrasChoice.append("Traducción", null);
            // MIDP needs the flag array to be at least as long as the group; extraFlags has two
            // entries for the two items appended above.
            this.extrasChoice.setSelectedFlags(extraFlags);
            this.optionsForm.append(this.searchCodeField);
            this.optionsForm.append(this.searchNumericField);
            this.optionsForm.append(this.sizeChoice);
            this.optionsForm.append(this.styleChoice);
            this.optionsForm.append(this.extrasChoice);
            this.optionsForm.addCommand(okCommand);
            this.optionsForm.addCommand(backCommand);
            this.optionsForm.setCommandListener(this);
            this.disp.setCurrent(this.optionsForm);
        }

    }

    /**
     * The order of the tests matters. Back returns to the canvas from any screen. The translation,
     * transliteration and clear commands are matched by command before the generic inputBox
     * branch, so they never reach it.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command.equals(backCommand)) {
            disp.setCurrent(this.textCanvas);
        } else if (displayable.equals(this.searchForm)) {
            if (command.equals(encodeCommand)) {
                // syncFields(true) fills the other two fields from the first non-empty one, and
                // reopening the form shows the result.
                this.syncFields(true);
                this.openScreen("Búsqueda...");
            } else if (command.equals(espRusCommand)) {
                // Only the text field is converted; on reopening, the code fields are refilled
                // from the values stored by the last syncFields.
                this.searchText = this.transliterate(true,
                    this.searchTextField.getString());
                this.openScreen("Búsqueda...");
            } else if (command.equals(rusEspCommand)) {
                this.searchText = this.transliterate(false,
                    this.searchTextField.getString());
                this.openScreen("Búsqueda...");
            } else if (command.equals(okCommand)) {
                // Fields are read without being regenerated and then searched. The form reference
                // is dropped, so that a stale form no longer matches displayable.
                this.syncFields(false);
                this.findSequence(this.searchBytes);
                this.searchForm = null;
                this.disp.setCurrent(this.textCanvas);
            }
        } else if (displayable.equals(this.optionsForm)) {
            // Both colours are parsed as hex; a bad value becomes 0 and raises an alert. Each size
            // and style index is stored while its font constant is looked up.
            EditorCanvas.textColor = this.parseRadix(this.searchCodeField.getString(), 16);
            EditorCanvas.backgroundColor = this.parseRadix(this.searchNumericField.getString(), 16);
            EditorCanvas.fontSize = sizeValues[sizeIndex = this.sizeChoice.getSelectedIndex()];
            EditorCanvas.fontStyle = styleValues[styleIndex = this.styleChoice
                .getSelectedIndex()];
            this.extrasChoice.getSelectedFlags(extraFlags);
            // The flags are turned into 0 or 1 for SettingsStore.save.
            int relocationFlag = 0;
            int translationFlag = 0;
            if (extraFlags[0]) {
                relocationFlag = 1;
            }

            if (extraFlags[1]) {
                translationFlag = 1;
            }

            SettingsStore.save(EditorCanvas.textColor, EditorCanvas.backgroundColor, sizeIndex, styleIndex, relocationFlag,
                translationFlag);
            this.textCanvas.applyFont(this.textCanvas.selectionEnd, EditorCanvas.fontStyle, EditorCanvas.fontSize);
            this.disp.setCurrent(this.textCanvas);
        } else if (command.equals(saveCommand)) {
            // An empty name does nothing and leaves the box on screen. An existing name gives an
            // error message and sound; otherwise the whole data array is written under filePrefix
            // plus the typed name.
            if (this.inputBox.getString().length() > 0) {
                if (FileStore.exists(this.filePrefix +
                        this.inputBox.getString())) {
                    this.textCanvas.showMessage("Esto ya está ahí!",
                        16711680);
                    this.playSound(-1);
                } else if (FileStore.create(this.filePrefix +
                        this.inputBox.getString(), EditorCanvas.data)) {
                    this.textCanvas.showMessage(
                        "El nuevo archivo se ha creado", 16711680);
                }

                this.disp.setCurrent(this.textCanvas);
            }
        } else if (command.equals(engRusCommand)) {
            // translator(false) requests language pair "2" and transliterates the reply to
            // Cyrillic. The result, or "Error!", becomes sourceText and is shown in a rebuilt box.
            this.sourceText = this.translator(false,
                this.inputBox.getString());
            this.openScreen("Añadir texto");
        } else if (command.equals(rusEngCommand)) {
            this.sourceText = this.translator(true,
                this.inputBox.getString());
            this.openScreen("Añadir texto");
        } else if (command.equals(espRusCommand)) {
            // The box contents are transliterated into sourceText, and the box is rebuilt to show
            // them.
            this.sourceText = this.transliterate(true, this.inputBox
                .getString());
            this.openScreen("Añadir texto");
        } else if (command.equals(rusEspCommand)) {
            this.sourceText = this.transliterate(false, this.inputBox
                .getString());
            this.openScreen("Añadir texto");
        } else if (command.equals(this.clearCommand)) {
            this.sourceText = "";
            this.openScreen("Añadir texto");
        } else if (displayable.equals(this.inputBox)) {
            // Back is taken off the box before the entry is applied.
            this.inputBox.removeCommand(backCommand);
            // The edit to apply is chosen from the menu item text that openScreen selected.
            if (this.menuList.getString(this.menuList.getSelectedIndex()) == "Codigo") {
                String sourceStr = this.inputBox.getString().toUpperCase();

                // Characters that are not hex digits are replaced by a filler
                for (int f = 0; f <= 47; f++) {
                    sourceStr = sourceStr.replace((char) f, (char) 30);
                }

                for (int f = 71; f <= 255; f++) {
                    sourceStr = sourceStr.replace((char) f, (char) 30);
                }

                // Of the characters between '0' and 'F' that survive the filter, only '@' is
                // mapped, to '0'; the characters ':' to '?' stay as typed.
                sourceStr = sourceStr.replace('@', '0');
                // Padding makes two digits, so "a" becomes "0A" and an empty entry becomes "00".
                if (sourceStr.length() == 1) {
                    sourceStr = "0" + sourceStr;
                } else if (sourceStr.length() == 0) {
                    sourceStr = "00";
                }

                // The high digit times 16 plus the low digit is cast to a byte, so totals above
                // 127 are stored as negative bytes.
                EditorCanvas.data[this.textCanvas.cursor] = (byte) (
                    EditorCanvas.hexValue(sourceStr.charAt(0)) * 16 +
                        EditorCanvas.hexValue(sourceStr.charAt(1)));
            } else {
                byte f;
                if (this.menuList.getString(
                    this.menuList.getSelectedIndex()) == "No de caracter") {
                    // The position is shown 1-based and stored 0-based, clamped to the range 0 to
                    // data.length - 1. An empty or unreadable position keeps the cursor where it is.
                    int caretPositionofTextbox = this.textCanvas.cursor + 1;
                    try {
                        caretPositionofTextbox = Integer
                            .parseInt(this.inputBox.getString());
                    } catch (NumberFormatException formatError) {
                    }
                    // Example: an entry of 251 gives cursor 250, and with a pageSize of 100 the
                    // page is 250 / 100 = 2.
                    --caretPositionofTextbox;
                    if (caretPositionofTextbox < 0) {
                        caretPositionofTextbox = 0;
                    } else if (caretPositionofTextbox > EditorCanvas.data.length -
                        1) {
                        caretPositionofTextbox = EditorCanvas.data.length - 1;
                    }

                    this.textCanvas.cursor = caretPositionofTextbox;
                    EditorCanvas.cachedIndex = -1;
                    this.textCanvas.page =
                        caretPositionofTextbox / this.textCanvas.pageSize;
                } else if ((this.menuList.getString(this.menuList
                    .getSelectedIndex()) == "Añadir texto" | this.menuList
                    .getString(this.menuList.getSelectedIndex()) ==
                    "Texto Real")) {
                    if (command.equals(okCommand)) {
                        // An empty entry encodes to no bytes and changes nothing.
                        this.encodedText = toUtf8Bytes(this.inputBox.getString());
                        if (this.encodedText.length != 0) {
                            byte[] textInsert = this.encodedText;
                            if (this.needsLengthHeader) {
                                // The length is written big-endian in the same two bytes
                                // loadTextAtCursor read, for example 300 bytes gives 1 and 44.
                                int sizeHi =
                                    this.encodedText.length / 256;
                                int sizeLo = this.encodedText.length -
                                    sizeHi * 256;
                                EditorCanvas.data[this.textCanvas.cursor - 2] = (byte) sizeHi;
                                EditorCanvas.data[this.textCanvas.cursor - 1] = (byte) sizeLo;
                                this.needsLengthHeader = false;
                            }

                            // The old string of textLength bytes at the cursor is replaced by the
                            // new bytes. The "Texto Real" path uses the same textLength, which is
                            // 0 unless loadTextAtCursor set it.
                            this.replaceBytes(this.textCanvas.cursor, this.textLength,
                                textInsert);
                            // The selection covers exactly the new bytes; a cursor of 10 and 4
                            // bytes give 10 to 13.
                            this.textCanvas.selectionEnd = this.textCanvas.cursor +
                                textInsert.length - 1;
                            this.textCanvas.selectionStart = this.textCanvas.cursor;
                            EditorCanvas.cachedIndex = -1;
                            this.textCanvas.highlight = true;
                        }
                    }
                } else if (this.menuList
                    .getString(this.menuList.getSelectedIndex()) ==
                    "Codigo numerico") {
                    try {
                        // The cast wraps, so 200 is stored as -56 and 300 as 44.
                        f = (byte) Integer.parseInt(this.inputBox.getString());
                        EditorCanvas.data[this.textCanvas.cursor] = f;
                    } catch (Exception exception) {
                    }
                } else if (this.menuList
                    .getString(this.menuList.getSelectedIndex()) ==
                    "Añadir Kbyte") {
                    // Empty or unreadable input adds or removes nothing.
                    try {
                        // Inserts that many zero bytes at the cursor.
                        this.insertBytes(this.textCanvas.cursor,
                            Integer.parseInt(this.inputBox.getString()));
                    } catch (NumberFormatException formatError) {
                    }
                } else {
                    try {
                        // The only entry left here is "Eliminar Kbyte", which removes bytes
                        // starting at the cursor.
                        this.removeBytes(this.textCanvas.cursor,
                            Integer.parseInt(this.inputBox.getString()));
                    } catch (NumberFormatException formatError) {
                    }
                }
            }

            // After any confirmed box the editor canvas is shown again.
            this.disp.setCurrent(this.textCanvas);
        } else if (displayable.equals(this.menuList)) {
            // Choosing an entry in the implicit list, or OK on it, opens the screen for the
            // selected entry.
            this.openScreen(this.menuList.getString(this.menuList
                .getSelectedIndex()));
        }

    }

    /**
     * Two parallel 66-entry tables pair letters by index. Latin to Cyrillic tries a two-character
     * window first and then one character, so "shapka" becomes "шапка". The first match in table
     * order wins, which sends "''" to lowercase "ъ" and "'" to "ь". Characters with no entry are
     * copied unchanged.
     */
    public static String transliterate(boolean latinToCyrillic, String input) {
        String output = "";
        String currentChar = "";
        String[] cyrillicAlphabet = new String[]{
            "а", "б", "в", "г", "д", "э", "е", "ё", "ж", "з", "и", "й", "х",
            "к", "л", "м", "н", "о", "п", "р", "ш", "с", "т", "у", "ф", "ч",
            "ц", "щ", "ъ", "ы", "ь", "ю", "я", "А", "Б", "В", "Г", "Д", "Э",
            "Е", "Ё", "Ж", "З", "И", "Й", "Х", "К", "Л", "М", "Н", "О", "П",
            "Р", "Ш", "С", "Т", "У", "Ф", "Ч", "Ц", "Щ", "Ъ", "Ы", "Ь", "Ю",
            "Я"
        };
        String[] latinAlphabet = new String[]{
            "a", "b", "v", "g", "d", "eh", "e", "jo", "zh", "z", "i", "jj",
            "kh", "k", "l", "m", "n", "o", "p", "r", "sh", "s", "t", "u", "f",
            "ch", "c", "hh", "''", "y", "'", "ju", "ja", "A", "B", "V", "G",
            "D", "EH", "E", "JO", "ZH", "Z", "I", "JJ", "KH", "K", "L", "M",
            "N", "O", "P", "R", "SH", "S", "T", "U", "F", "CH", "C", "HH",
            "''", "Y", "'", "JU", "JA"
        };

        for (int i = 0; i < input.length(); i++) {
            boolean transliterationSuccess = false;
            
            if (latinToCyrillic) {
                // Latin to Cyrillic transliteration
                try {
                    // At the last character the two-character substring throws, and the window
                    // shrinks to that one character.
                    currentChar = input.substring(i, i + 2);
                } catch (Exception bufferUnderrun) {
                    currentChar = (i == input.length() - 1)
                        ? input.substring(i, i + 1)
                        : currentChar;
                }
                
                // First try to match two-character Latin sequences
                for (int j = 0; j < 66; j++) {
                    if (currentChar.equals(latinAlphabet[j])) {
                        output = output + cyrillicAlphabet[j];
                        transliterationSuccess = true;
                        // The extra increment, together with the loop's own, steps past both
                        // consumed characters.
                        i++;
                        break;
                    }
                }
                
                // If no two-character match, try single characters
                if (!transliterationSuccess) {
                    for (int j = 0; j < 66; j++) {
                        if (input.substring(i, i + 1)
                            .equals(latinAlphabet[j])) {
                            output = output + cyrillicAlphabet[j];
                            transliterationSuccess = true;
                            break;
                        }
                    }
                }
            } else {
                // Cyrillic to Latin transliteration
                for (int j = 0; j < 66; j++) {
                    // Cyrillic to Latin looks up one character at a time, so no window is needed.
                    currentChar = input.substring(i, i + 1);
                    if (currentChar.equals(cyrillicAlphabet[j])) {
                        output = output + latinAlphabet[j];
                        transliterationSuccess = true;
                        break;
                    }
                }
            }
            
            // If no transliteration found, keep original character
            if (!transliterationSuccess) {
                output = output + input.substring(i, i + 1);
            }
        }

        return output;
    }

    /**
     * When russianToEnglish is true, the input is first transliterated from Cyrillic to Latin and
     * langPair is "1". Otherwise langPair is "2" and the reply is transliterated to Cyrillic
     * afterwards.
     */
    public String translator(boolean russianToEnglish, String input) {
        String output = "";
        String langPair = "2";

        if (russianToEnglish) {
            langPair = "1";
        }

        if (russianToEnglish) {
            input = this.transliterate(false, input);
        }

        char[] chars = new char[input.length()];

        // Spaces are sent as '+'
        int c;
        // For example "good day" is sent as "good+day".
        for (c = 0; c < input.length(); ++c) {
            chars[c] = input.charAt(c);
            if (chars[c] == 32) {
                output = output + '+';
            } else {
                output = output + chars[c];
            }
        }

        try {
            String link = "http://ph.m.yahoo.com@translator.example/t/?v=" +
                langPair + "&t=" + output;
            String contents = "";
            InputStream response = null;
            StreamConnection connection = null;

            try {
                connection = (StreamConnection) Connector
                    .open(link);
                response = connection.openInputStream();

                // c is reused here for the bytes read. Each byte is turned into a String on its
                // own, using the platform default encoding.
                while ((c = response.read()) != -1) {
                    contents = contents + new String(new byte[]{(byte) c});
                }
            } finally {
                if (response != null) {
                    response.close();
                }

                if (connection != null) {
                    connection.close();
                }

            }

            // The first character of the reply is dropped. An empty reply counts as a failed
            // request.
            if (contents.length() == 0) {
                throw new IOException("Empty reply");
            }
            contents = contents.substring(1, contents.length());
            if (langPair == "2") {
                contents = this.transliterate(true, contents);
            }

            // A reply containing "&#" is replaced by input, which for russianToEnglish has already
            // been transliterated to Latin.
            int entityIndex = contents.indexOf("&#");
            if (entityIndex != -1) {
                contents = input;
            }

            return contents;
        } catch (IOException error) {
            this.playSound(-1);
            return "Error!";
        }
    }

    /**
     * A byte of 1 three places before the cursor marks a string whose unsigned big-endian length
     * is in the two bytes before the cursor. That many bytes are read into sourceText, with
     * Cyrillic pairs folded into one char. A throw at the first test, for example when the cursor
     * is below 3, leaves sourceText and hintText as they were. A string that runs past the array
     * end keeps its partial text with textLength set and no header flag.
     */
    public final void loadTextAtCursor() {
        this.textLength = 0;

        try {
            if ((EditorCanvas.data[this.textCanvas.cursor - 3] != 1)) {
                this.sourceText = "";
                this.hintText = "Inserte Texto";
            } else {
                this.sourceText = "";
                // Masking with 255 reads the bytes as unsigned: 1 and 44 give 1 * 256 + 44 = 300.
                this.textLength = (EditorCanvas.data[this.textCanvas.cursor - 2] & 255) * 256 +
                    (EditorCanvas.data[this.textCanvas.cursor - 1] & 255);

                for (int c = 0; c < this.textLength; ++c) {
                    char byteAsChar = (char) EditorCanvas.data[this.textCanvas.cursor +
                        c];
                    boolean isRussianChar = (EditorCanvas.data[this.textCanvas.cursor +
                        c] == -48) |
                        (EditorCanvas.data[this.textCanvas.cursor + c] == -47);
                    if (isRussianChar) {
                        byteAsChar = EditorCanvas.decodeUtf8Pair(
                            EditorCanvas.data[this.textCanvas.cursor + c],
                            EditorCanvas.data[this.textCanvas.cursor + c + 1]);
                        // Skips the second byte of the pair, so textLength counts bytes, not
                        // characters.
                        ++c;
                    }

                    this.sourceText = this.sourceText + byteAsChar;
                }

                // For example a five-byte string gives the title "Cadena5 b".
                this.hintText = "Cadena" + this.textLength + " b";
                this.needsLengthHeader = true;
            }
        } catch (Exception exception) {
            ;
        }

    }

    /**
     * Returns null when getBytes throws, which includes a null input.
     */
    public static byte[] toUtf8Bytes(String input) {
        byte[] output = null;

        try {
            output = input.getBytes("UTF-8");
        } catch (Exception exception) {
            ;
        }

        return output;
    }

    /**
     * Reads the search form fields into the search data. The first non-empty
     * field (text, hex code, numeric code) defines the searched bytes.
     *
     * @param formToFields true - also generate the other two representations
     *                           from the searched bytes
     *                     false - only read the fields
     */
    public final void syncFields(boolean formToFields) {
        this.searchBytes = null;
        this.searchText = this.searchTextField.getString(); // Read text field
        this.searchCode = this.searchCodeField.getString()
            .toUpperCase(); // Read hex field
        this.searchNumeric = this.searchNumericField.getString();

        // Text has priority, then hex, then numeric. The fields that were not used are cleared and
        // refilled only when formToFields is true.
        if (this.searchText.length() != 0) {
            // Update fields from text input
            this.searchBytes = toUtf8Bytes(this.searchText);
            this.searchCode = "";
            this.searchNumeric = "";

            if (formToFields) {
                // Generate hex representation
                for (int i = 0; i < this.searchBytes.length; ++i) {
                    // Each byte adds two hex digits to the code field.
                    this.searchCode = this.searchCode +
                        EditorCanvas.toHex(this.searchBytes[i]);
                }

                // Generate numeric representation
                for (int i = 0; i < this.searchBytes.length; ++i) {
                    this.searchNumeric = this.searchNumeric +
                        EditorCanvas.toDecimal(this.searchBytes[i]) +
                        " ";
                }
            }
        } else if (this.searchCode.length() != 0) {
            // Update fields from hex input
            this.searchText = "";
            this.searchNumeric = "";
            int currentByte = 0;
            // Pairs of hex digits make one byte each, so "D0B" gives one byte and the odd last
            // digit is ignored. A failed conversion is printed and leaves that byte 0.
            this.searchBytes = new byte[this.searchCode.length() / 2];

            for (int i = 0; i <= this.searchBytes.length; ++i) {
                try {
                    this.searchBytes[i] = (byte) (EditorCanvas.hexValue(
                        this.searchCode.charAt(currentByte)) * 16 +
                        EditorCanvas.hexValue(this.searchCode
                            .charAt(currentByte + 1)));
                } catch (Exception conversionError) {
                    System.out.println(
                        "" + conversionError);
                }

                currentByte += 2;
            }

            if (formToFields) {
                // Update text field
                boolean isRussianChar;

                for (int i = 0; i < this.searchBytes.length; ++i) {
                    char byteAsChar = (char) this.searchBytes[i];
                    isRussianChar = (this.searchBytes[i] == -48) |
                        (this.searchBytes[i] == -47);
                    // A -48 or -47 byte is decoded with its follower only if one exists; a lone
                    // one at the end stays as a single char.
                    if (isRussianChar && i + 1 < this.searchBytes.length) {
                        byteAsChar = EditorCanvas.decodeUtf8Pair(this.searchBytes[i],
                            this.searchBytes[i + 1]);
                        ++i;
                    }

                    this.searchText = this.searchText + byteAsChar;
                }

                // Update numeric field
                for (int i = 0; i < this.searchBytes.length; ++i) {
                    this.searchNumeric = this.searchNumeric +
                        EditorCanvas.toDecimal(this.searchBytes[i]) + " ";
                }
            }
        } else if (this.searchNumeric.length() != 0) {
            // Update fields from numeric input
            this.searchText = "";
            this.searchCode = "";
            String byteString = "";
            int byteCount = 0;
            // At most 500 numbers are kept; later ones fail to store and are skipped.
            byte[] buffer = new byte[500];

            for (int i = 0; i < this.searchNumeric.length(); ++i) {
                try {
                    // The hashCode of a one-character string equals that character's code, so 32
                    // marks a space. Example: "208 176" gives bytes -48 and -80. Doubled spaces
                    // make an empty token, whose parse fails and is skipped.
                    if (this.searchNumeric.substring(i, i + 1)
                        .hashCode() != 32) {
                        // Build multi-digit number
                        byteString = byteString +
                            this.searchNumeric.substring(i, i + 1);
                    } else {
                        // Complete current number
                        buffer[byteCount] = (byte) Integer.parseInt(byteString);
                        ++byteCount;
                        byteString = "";
                    }
                } catch (Exception e) {
                    continue;
                }
            }

            // The last number may have no trailing space
            if (byteString.length() != 0) {
                try {
                    buffer[byteCount] = (byte) Integer.parseInt(byteString);
                    ++byteCount;
                } catch (Exception e) {
                }
            }

            this.searchBytes = new byte[byteCount];

            for (int i = 0; i < byteCount; ++i) {
                this.searchBytes[i] = buffer[i];
            }

            // The numeric field is rewritten in normalized form even when formToFields is false.
            this.searchNumeric = "";

            // Update numeric field (normalized)
            for (int i = 0; i < this.searchBytes.length; ++i) {
                this.searchNumeric = this.searchNumeric +
                    EditorCanvas.toDecimal(this.searchBytes[i]) + " ";
            }

            if (formToFields) {
                boolean isRussianChar;

                // Update text field
                for (int i = 0; i < this.searchBytes.length; ++i) {
                    char byteAsChar = (char) this.searchBytes[i];
                    isRussianChar = (this.searchBytes[i] == -48) |
                        (this.searchBytes[i] == -47);
                    if (isRussianChar && i + 1 < this.searchBytes.length) {
                        byteAsChar = EditorCanvas.decodeUtf8Pair(
                            this.searchBytes[i],
                            this.searchBytes[i + 1]);
                        ++i;
                    }

                    this.searchText = this.searchText + byteAsChar;
                }

                // Update hex field
                for (int i = 0; i < this.searchBytes.length; ++i) {
                    this.searchCode = this.searchCode +
                        EditorCanvas.toHex(this.searchBytes[i]);
                }
            }
        }

    }

    /**
     * Finds a sequence of bytes within the data array
     * starting after the cursor. Searches linearly for the first
     * match and updates the cursor position accordingly.
     *
     * @param sequence the byte sequence to search for
     */
    public final void findSequence(byte[] sequence) {
        if (sequence == null || sequence.length == 0) {
            return;
        }

        this.matchCount = 0;
        // The search starts one past the cursor, so a match at the cursor is skipped and a
        // repeated search moves to the next match. When nothing matches, the cursor stays where it
        // was.
        for (int i = this.textCanvas.cursor + 1; i < EditorCanvas.data.length; ++i) {
            this.matchCount = 0;

            if (EditorCanvas.data[i] == sequence[0]) {
                for (int j = 0; j < sequence.length; ++j) {
                    // The bounds check stops a partial match that reaches the end of the array.
                    if (i + j < EditorCanvas.data.length && EditorCanvas.data[i + j] == sequence[j]) {
                        ++this.matchCount;
                    } else {
                        break;
                    }
                }
            }

            // A full match means every byte of the sequence was counted, for example 3 of 3.
            if (this.matchCount == sequence.length) {
                this.textCanvas.cursor = i;
                break;
            }
        }

        if (this.matchCount == sequence.length) {
            // Update canvas position and highlight found sequence
            this.textCanvas.page =
                this.textCanvas.cursor / this.textCanvas.pageSize;
            // For a match of 3 at position 40 the selection runs from 40 to 42.
            this.textCanvas.selectionEnd = this.textCanvas.cursor + this.matchCount -
                1;
            this.textCanvas.selectionStart = this.textCanvas.cursor;
            this.textCanvas.highlight = true;
        } else {
            // No match found - mark selection as invalid
            this.textCanvas.selectionEnd = -1;
        }

        // cachedIndex is reset whether or not a match was found.
        EditorCanvas.cachedIndex = -1;
    }

    /**
     * Replaces oldLength bytes at position with replacement. The array first grows or shrinks by the
     * difference so the bytes after the old run shift, then replacement is copied over. For an old
     * length of 5 and a new length of 8, three bytes are inserted and then 8 are overwritten.
     */
    public void replaceBytes(int position, int oldLength, byte[] replacement) {
        if (oldLength > replacement.length) {
            this.removeBytes(position, oldLength - replacement.length);
        } else if (oldLength < replacement.length) {
            this.insertBytes(position, replacement.length - oldLength);
        }

        // System.arraycopy checks its bounds before writing. A copy past the end therefore throws
        // without changing anything and is ignored, leaving the resized array in place.
        try {
            System.arraycopy(replacement, 0, EditorCanvas.data, position,
                replacement.length);
        } catch (Exception copyError) {
            ;
        }

    }

    /**
     * Example: length 10, position 3, count 2 gives length 8; bytes 0 to 2 are kept and bytes 5 to
     * 9 move to 3 to 7. A count larger than what follows the position throws, and data stays
     * unchanged.
     */
    public void removeBytes(int position, int count) {
        try {
            byte[] resized = new byte[EditorCanvas.data.length - count];
            System.arraycopy(EditorCanvas.data, 0, resized, 0, position);
            System.arraycopy(EditorCanvas.data, position + count, resized,
                position, EditorCanvas.data.length -
                (position + count));
            EditorCanvas.data = resized;
        } catch (Exception copyError) {
            ;
        }

    }

    /**
     * New Java arrays are zero-filled, so the inserted run is count zero bytes. On any exception
     * the old array stays in place.
     */
    public void insertBytes(int position, int count) {
        try {
            // Example: length 10, position 3, count 2 gives length 12; bytes 3 to 9 move to 5 to
            // 11, and bytes 3 and 4 are new zeros.
            byte[] resized = new byte[EditorCanvas.data.length + count];
            System.arraycopy(EditorCanvas.data, 0, resized, 0, position);
            System.arraycopy(EditorCanvas.data, position, resized, position + count,
                EditorCanvas.data.length - position);
            EditorCanvas.data = resized;
        } catch (Exception copyError) {
            ;
        }

    }

    /**
     * The input is parsed as a long and cast to int, so "FF00" gives 65280 and eight hex digits
     * can wrap negative. A parse failure shows an alert and returns 0.
     */
    public final int parseRadix(String input, int radix) {
        int result = 0;

        try {
            long parsed = Long.parseLong(input.trim(), radix);
            result = (int) parsed;
        } catch (NumberFormatException formatError) {
            showAlert("Error",
                "Ha introducido un número incorrecto de colores!",
                AlertType.ERROR);
        }

        return result;
    }

    /**
     * The alert returns to whatever screen was current when it was shown.
     */
    private static void showAlert(String title, String text, AlertType type) {
        Alert alert = new Alert(title, text, null, type);
        disp.setCurrent(alert, disp.getCurrent());
    }

    static {
        // When the class loads, regClass(0) runs and then cinitclone, so the static arrays exist
        // before any instance uses them.
        Static.regClass(0);
        cinitclone();
    }

    /**
     * Fills the font tables in label order and turns both extras off.
     */
    public static void cinitclone() {
        sizeValues = new int[]{
            Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE
        };
        styleValues = new int[]{
            Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_PLAIN,
            Font.STYLE_UNDERLINED
        };
        extraFlags = new boolean[]{false, false};
    }

    /**
     * Nulls the statics. Until cinitclone runs again, anything that reads disp, extraFlags or the
     * font arrays throws NullPointerException.
     */
    public static void clears() {
        disp = null;
        sizeValues = null;
        styleValues = null;
        styleIndex = 0;
        sizeIndex = 0;
        extraFlags = null;
    }
}
