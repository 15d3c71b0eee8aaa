package ak.group.event;

/**
 * Progress of the app update download.
 */
public class DownloadProgressEvent {
}
