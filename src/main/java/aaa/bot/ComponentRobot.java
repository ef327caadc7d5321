/*
 * Builds robots from one composite: setBot stores the bot in it, then the subclass's initComponent
 * registers parts with addComponent, and getComponent hands the composite out for event delivery.
 */
package aaa.bot;

import org.jetbrains.annotations.NotNull;

public abstract class ComponentRobot extends InterfaceRobot {
    /**
     * Static, so every instance shares this one composite and its list.
     */
    private static final ComposedComponent components = new ComposedComponent() {
        @Override
        protected final void initComponent(Bot bot) {
        }
    };

    @Override
    protected final void setBot(Bot bot) {
        components.initComponentInternal(bot);
        initComponent(bot);
    }

    protected abstract void initComponent(Bot bot);

    @Override
    @NotNull
    protected final Component getComponent() {
        return components;
    }

    protected final void addComponent(Component component) {
        components.addComponent(component);
    }
}
