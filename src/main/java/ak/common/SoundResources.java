/*
 * Holds seven int constants whose values run consecutively from 2131623936 to 2131623942. Because
 * they are static final literals, reading classes compile in copies of the numbers.
 */
package ak.common;

public final class SoundResources {
    public static final int audio_start_record = 2131623936;
    public static final int audio_stop_record = 2131623937;
    public static final int beep = 2131623938;
    public static final int call_ringtone = 2131623939;
    public static final int intermediate_ca = 2131623940;
    public static final int intermediate_ca2 = 2131623941;
    public static final int noise = 2131623942;
}
