package unnamed;

// Device features asked by the framework; an id is a key mask that is on when one of its keys went down.
public final class Features
{
    public static final boolean isEnabled(int id) {
        return Input.isPressed(id);
    }
}
