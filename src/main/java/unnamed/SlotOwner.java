package unnamed;

// What a Slot is created for.
class SlotOwner {
}
