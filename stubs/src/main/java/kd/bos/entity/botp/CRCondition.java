// Stands in for the platform: a condition set on the condition form, read from its JSON.
package kd.bos.entity.botp;

public class CRCondition {
    private String exprTran;

    public String getExprTran() {
        return exprTran;
    }
}
