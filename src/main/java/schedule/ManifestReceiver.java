package schedule;

// Use this interface to mark EventMonitors that have a corresponding Receiver registered in the Manifest
public interface ManifestReceiver {
}
