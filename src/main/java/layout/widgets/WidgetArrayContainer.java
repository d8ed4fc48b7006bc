/*
 * A ConstraintWidget helper that holds references to other widgets in a growable array.
 * widgetCount marks how many leading slots are in use. add ignores null and the helper itself and
 * doubles the capacity when the array is full. solveChildren puts every held widget into a
 * WidgetGroup and then collects their dependents. getDimensionOffset returns the first horizontal
 * or vertical group id found among the held widgets.
 */
package layout.widgets;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Helper;
import androidx.constraintlayout.core.widgets.analyzer.Grouping;
import androidx.constraintlayout.core.widgets.analyzer.WidgetGroup;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class WidgetArrayContainer extends ConstraintWidget implements Helper {
   /**
    * Only the first widgetCount entries are valid. The slots after them are null or stale.
    */
   public ConstraintWidget[] widgets = new ConstraintWidget[4];
   public int widgetCount = 0;

   @Override
   public void removeAllIds() {
      widgetCount = 0;
      Arrays.fill(widgets, (Object) null);
   }

   @Override
   public void add(ConstraintWidget widget) {
      if (widget != this && widget != null) {
         // Double the capacity when the array is full
         if (widgetCount + 1 > widgets.length) {
            // With the starting capacity of 4, the fifth add grows the array to 8, and the ninth
            // to 16.
            widgets = Arrays.copyOf(widgets, widgets.length * 2);
         }
         widgets[widgetCount] = widget;
         widgetCount++;
      }
   }

   @Override
   public void updateConstraints(ConstraintWidgetContainer container) {
   }

   /**
    * All held widgets join the group first, and only then are their dependents found through
    * Grouping.
    */
   public void solveChildren(ArrayList arrayList, int i, WidgetGroup group) {
      int i2;
      for (i2 = 0; i2 < this.widgetCount; i2++) {
         group.add(this.widgets[i2]);
      }

      for (i2 = 0; i2 < this.widgetCount; i2++) {
         Grouping.findDependents(this.widgets[i2], i, arrayList, group);
      }

   }

   /**
    * An i of 0 reads horizontalGroup and an i of 1 reads verticalGroup. Any other i, or no widget
    * with a group other than -1, returns -1.
    */
   public int getDimensionOffset(int i) {
      int i2;
      ConstraintWidget constraintWidget;
      for (i2 = 0; i2 < this.widgetCount; i2++) {
         constraintWidget = this.widgets[i2];
         if (i == 0) {
            int group = constraintWidget.horizontalGroup;
            if (group != -1) {
               return group;
            }
         }

         if (i == 1) {
            int group = constraintWidget.verticalGroup;
            if (group != -1) {
               return group;
            }
         }
      }

      return -1;
   }
}
