package norterex;

final class BoundedScrollModel implements ScrollModel {

    private int value;
    private int max;
    
    @Override
    public int getValue() {
        return value;
    }
    
    @Override
    public void setValue(final int value) {
        // Before the first update max is 0, so every value clamps to 0.
        this.value = Math.clamp(value, 0, max);
    }
    
    @Override
    public void update(
        final boolean reset, 
        @SuppressWarnings("unused") final int min, 
        @SuppressWarnings("unused") final int visible, 
        final int total, 
        final int max) {
        // Stores the scrollable range. Example: max 1000 and total 200 give 800.
        this.max = Math.max(0, max - total);
        // A reset update sets the value to 0. Otherwise the value is clamped into the new
        // range.
        value = (reset 
            ? 0 : Math.clamp(value, 0, this.max));
    }

    @Override
    public boolean isBounded() {
        return true;
    }
    
}
