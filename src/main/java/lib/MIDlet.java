package lib;

/**
 * Base of the programs' MIDlets; the host starts them as javax.microedition.midlet.MIDlet.
 */
public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
}
