// Stand-in for afinal's net.tsz.afinal.annotation.view.ViewInject: marks a field that
// FinalActivity.initInjectedView fills with the view of the given id.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    /**
     * Only id here; afinal's annotation also has elements naming click handlers.
     */
    int id();
}
