/*
 * A ConstraintWidget that keeps an ordered list of child widgets and is set as their parent.
 * addChild detaches a child from its previous parent, which must also be a WidgetListContainer.
 * reset and resetSolverVariables reach the children as well. Subclasses supply layoutChildren.
 */
package layout.widgets;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public abstract class WidgetListContainer extends ConstraintWidget {
   public ArrayList children = new ArrayList();

   /**
    * The child is appended before its old parent removes it, and removeChild resets it, so
    * setParent comes last to restore this as the parent. When this is already the parent, remove
    * deletes the first entry, so the child ends up once, at the end.
    */
   public void addChild(ConstraintWidget constraintWidget) {
      this.children.add(constraintWidget);
      if (constraintWidget.getParent() != null) {
         ((WidgetListContainer) constraintWidget.getParent()).removeChild(constraintWidget);
      }

      constraintWidget.setParent(this);
   }

   public ArrayList getChildren() {
      return this.children;
   }

   public abstract void layoutChildren();

   public void removeChild(ConstraintWidget constraintWidget) {
      this.children.remove(constraintWidget);
      constraintWidget.reset();
   }

   /**
    * Unlike removeChild, this neither resets the children nor changes their parent.
    */
   public void clearChildren() {
      this.children.clear();
   }

   @Override
   public void reset() {
      // Children are dropped before the widget's own state is reset.
      this.children.clear();
      super.reset();
   }

   @Override
   public void resetSolverVariables(Cache cache) {
      super.resetSolverVariables(cache);
      int size = this.children.size();

      for (int i = 0; i < size; i++) {
         ((ConstraintWidget) this.children.get(i)).resetSolverVariables(cache);
      }
   }
}
