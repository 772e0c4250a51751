/*
 * Stand-in for the platform's property metadata of a data entity: its name, caption and alias.
 * The host's events may hand a bare name (a lambda); such a property is captioned by its name.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    default LocaleString getDisplayName() {
        return new LocaleString(getName());
    }

    default String getAlias() {
        return null;
    }
}
