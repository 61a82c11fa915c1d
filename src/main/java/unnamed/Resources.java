package unnamed;

// Start-up resources loaded after the saved settings: the sound, at the saved volume.
public final class Resources
{
    public static void load()
    {
        // The saved volume runs 0..10, and SoundManager keeps it as level times 10.
        SoundManager.getInstance().setVolume(GameSettings.volume);
    }
}
