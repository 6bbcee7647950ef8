package co.miravio.listeners;

/**
 * Interface for communication between the fragment and the activity that hosts the date picker.
 */
public interface DatePickerFragmentListener {
    /**
     * Called once the user picks a date in the picker fragment.
     */
    void onDateSet(int year, int month, int day);
}
