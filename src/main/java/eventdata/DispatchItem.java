package eventdata;

/**
 * An item that an events.EventDispatcher delivers.
 */
public class DispatchItem {
}
