/*
 * Pairs a day's head with that day's records as one item.
 */
package cn.albeza.superrepay.bean;

import java.util.List;

/**
 * One day of collection records: its head and its records.
 */
public class TransactionRecordGroupEntity {

    private TransactionRecordHead head;
    private List<TransactionRecordChildEntity> childEntityList;

    /**
     * Keeps the list by reference, so anything later added to the caller's list also changes this
     * group.
     */
    public TransactionRecordGroupEntity(TransactionRecordHead head, List<TransactionRecordChildEntity> childEntityList) {
        this.head = head;
        this.childEntityList = childEntityList;
    }

    public TransactionRecordHead getHead() {
        return head;
    }

    public List<TransactionRecordChildEntity> getChildEntityList() {
        return childEntityList;
    }
}
