/*
 * Holds a reference to its PickerDialog and adds no behavior of its own.
 */
package app.dialog;

public class PickerDialogSelectionListener implements PickerDialog.SelectionListener {
    public final PickerDialog picker;
    public PickerDialogSelectionListener(PickerDialog picker) {this.picker = picker;}

}
