/*
 * Pairs one day's head with that day's records so both travel as a single item.
 */
package cn.albeza.superrepay.bean;

import java.util.List;

/**
 * One day of arrival records: its head and its records.
 */
public class ArrivalRecordGroupEntity {

    private ArrivalRecordHead head;
    private List<ArrivalRecordChildEntity> childEntityList;

    /**
     * The list is kept by reference, so later changes to the caller's list also show through
     * getChildEntityList.
     */
    public ArrivalRecordGroupEntity(ArrivalRecordHead head, List<ArrivalRecordChildEntity> childEntityList) {
        this.head = head;
        this.childEntityList = childEntityList;
    }

    public ArrivalRecordHead getHead() {
        return head;
    }

    public List<ArrivalRecordChildEntity> getChildEntityList() {
        return childEntityList;
    }
}
