/*
 * Final class with no fields or methods.
 */
package app.tasks.model;

public final class Limits
{
}
