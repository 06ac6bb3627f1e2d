package de.pelravan.config.group;

import de.pelravan.manager.ui.messages.ResultMessage;

import java.util.List;

/**
 * the implementing class should contain references to different DefaultDataItems and check if their values
 * build valid combination(s)
 *
 */
public interface IValidationGroup {
    /**
     * Implementations append their findings to messageList instead of returning a result.
     */
    void checkGroup(List<ResultMessage> messageList);
}
