/*
 * Three result orderings, with ordinal() giving 0 for LATEST, 1 for BEST and 2 for WORST.
 */
package app.grade.ui;

public enum ResultSort {
    LATEST, BEST, WORST;

    ResultSort() {
    }
}
