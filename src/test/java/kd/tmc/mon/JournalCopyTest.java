package kd.tmc.mon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The bank journal copy list. */
class JournalCopyTest extends Forms {
    @Test
    void synchronizingCopiesTheBankJournalsOnceEach() throws Exception {
        // the second sync overwrites the copies of the first by id (a new record on a taken id fails in the store)
        List<String> lines = run("mon_bankjournalcopy_list", "item:synbankjournal", "item:synbankjournal");
        // Before the first sync the copy list shows no rows.
        assertEquals(List.of(), ids(lines.subList(0, lines.indexOf("> item:synbankjournal")), "list billlistap row"));
        has(lines, "saved mon_bankjournalcopy {id=1001, billno=BJ-001, org=集团总部, bankaccount=201, currency=1, debitamount=500000.00, "
                + "creditamount=0.00, bizdate=2026-12-01, description=货款收入}");
        // After the second sync there are still three rows, one for each journal, with no
        // duplicates.
        assertEquals(List.of("1001", "1002", "1003"), ids(by(lines, "item:synbankjournal"), "list billlistap row"));
    }
}
