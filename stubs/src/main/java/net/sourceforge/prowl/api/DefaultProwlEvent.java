// Replacement for the jProwl client (not served by any registry here).
package net.sourceforge.prowl.api;

public class DefaultProwlEvent extends ProwlEvent {
    public DefaultProwlEvent(String apiKey, String application, String event, String description, int priority) {
        super(apiKey, application, event, description, priority);
    }
}
