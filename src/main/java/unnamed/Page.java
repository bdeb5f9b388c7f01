package unnamed;

// The page a Slot belongs to.
final class Page {
}
