/*
 * Stand-in for the platform's compare operator offered by a filter grid column.
 */
package kd.bos.entity.filter;

public class CompareTypeDto {

    private final String id;

    public CompareTypeDto(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
