// Stands in for the platform: what a report is opened with.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
    private ReportQueryParam queryParam;

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public void setLinkQuery(boolean linkQuery) {
    }

    @Override
    public String toString() {
        return super.toString() + " filter " + queryParam.getFilter();
    }
}
