/*
 * Stand-in for the platform's base data reference check, on the store: a row of the base data is
 * referenced where a stored row of another entity (or a row of its entries) holds it in a field.
 * The reference names that entity, the field's alias (else its key) as column and the entity as
 * table.
 */
package kd.bos.basedataref;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import standin.Meta;
import standin.Store;

public class BaseDataCheckRefrence {

    private boolean draftValidReference = true;

    public void setDraftValidReference(boolean draftValidReference) {
        this.draftValidReference = draftValidReference;
    }

    /** The referenced ones of the ids, each with its first reference. */
    public Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType type, Object[] ids) {
        List<Object> pks = Arrays.asList(ids);
        Map<Object, BaseDataCheckRefrenceResult> result = new LinkedHashMap<>();
        for (String entity : Store.entities()) {
            if (entity.equals(type.getName())) {
                continue;
            }
            for (DynamicObject row : Store.query(entity, List.of())) {
                // A draft ("A") row counts only when drafts are checked too.
                if (!draftValidReference && "A".equals(row.getString("status"))) {
                    continue;
                }
                findRefs(entity, row, type.getName(), pks, result);
            }
        }
        return result;
    }

    private static void findRefs(String entity, DynamicObject row, String refEntity, List<Object> pks,
            Map<Object, BaseDataCheckRefrenceResult> result) {
        row.values().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(entryRow -> findRefs(entity, entryRow, refEntity, pks, result));
            } else if (value instanceof DynamicObject && refEntity.equals(((DynamicObject) value).getDynamicObjectType().getName())
                    && pks.contains(((DynamicObject) value).getPkValue())) {
                result.putIfAbsent(((DynamicObject) value).getPkValue(),
                        new BaseDataCheckRefrenceResult(new BaseDataCheckRefrenceResult.RefenceKey(entity, column(entity, key), entity)));
            }
        });
    }

    private static String column(String entity, String key) {
        if (!Meta.of(entity).exists()) {
            return key;
        }
        IDataEntityProperty property = EntityMetadataCache.getDataEntityType(entity).getAllFields().get(key);
        return property == null || property.getAlias() == null ? key : property.getAlias();
    }
}
