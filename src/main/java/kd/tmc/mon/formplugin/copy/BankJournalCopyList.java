/*
 * The synbankjournal toolbar item runs a full bank journal sync through the task facade; every
 * other item is handled only by the superclass.
 */
package kd.tmc.mon.formplugin.copy;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tmc.mon.business.task.SynDataFacade;

/**
 * 银行日记账复制列表栏
 */
@SuppressWarnings("unused")
public class BankJournalCopyList extends AbstractListPlugin {

    /** 同步银行日记账 */
    private static final String SYNBANKJOURNAL = "synbankjournal";

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        if (SYNBANKJOURNAL.equals(key)) {
            SynDataFacade.allSynBanJournalData();
        }
    }
}
