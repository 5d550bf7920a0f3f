/*
 * Declares an empty class with no declared members.
 */
package ui;

public class ListViewForScrollView{
					
}
