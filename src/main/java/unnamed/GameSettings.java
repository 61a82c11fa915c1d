/*
 * Stores four settings, one byte each, in the "settings" record, in the order volume,
 * effectsLevel, vibration, controlScheme.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

// Player settings (volume, option toggles), kept in the "settings" RMS record.
public final class GameSettings
{
    public static int volume = 5;
    public static int effectsLevel;
    public static int vibration;
    public static int controlScheme;

    public static void save()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the low 8 bits of each value are kept.
        out.write(volume);
        out.write(effectsLevel);
        out.write(vibration);
        out.write(controlScheme);
        StorageUtil.save("settings", out);
    }

    public static void load()
    {
        ByteArrayInputStream in = StorageUtil.openStream("settings");
        // With no record the defaults stay: volume 5, the rest 0; the values are read back in the
        // order save writes them.
        if (in == null) {
            return;
        }
        volume = in.read();
        effectsLevel = in.read();
        vibration = in.read();
        controlScheme = in.read();
    }
}
