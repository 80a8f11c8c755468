// Stands in for the platform's form engine: opens a form from its view file, runs its plug-ins, and fires what the user does.
package kd.bos.stub;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.F7SelectedList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.formplugin.tree.AbstractTmcTreeList;

public class FormView implements IFormView {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.chart.", "kd.bos.form.field.", "kd.bos.list."};
    private static FormView active;
    private final FormShowParameter parameter;
    private final FormView parent;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private final DataModel model;

    private FormView(JsonObject def, FormShowParameter parameter, FormView parent) throws Exception {
        this.parameter = parameter;
        this.parent = parent;
        String entity = def.has("entity") ? def.get("entity").getAsString() : parameter.getFormId();
        model = new DataModel(this, entity, def.has("fields") ? def.getAsJsonObject("fields") : new JsonObject());
        for (Map.Entry<String, JsonElement> c : (def.has("controls") ? def.getAsJsonObject("controls") : new JsonObject()).entrySet()) {
            Control control = newControl(c.getValue().getAsString());
            control.setKey(c.getKey());
            if (control instanceof BillList) {
                ((BillList) control).setEntityId(entity);
            }
            controls.put(c.getKey(), control);
        }
        for (JsonElement name : def.getAsJsonArray("plugins")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
            plugin.setView(this);
            plugins.add(plugin);
        }
    }

    private static Control newControl(String type) throws Exception {
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // the next package
            }
        }
        throw new IllegalArgumentException("no control type " + type);
    }

    private static JsonObject definition(String formId) {
        InputStream in = FormView.class.getResourceAsStream("/forms/" + formId + ".json");
        return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Opens a form: its plug-ins get registerListener, initialize and afterCreateNewData; then its lists load. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        try {
            FormView view = new FormView(definition(parameter.getFormId()), parameter, parent);
            active = view;
            Screen.show("form " + parameter.getFormId() + " opened");
            EventObject e = new EventObject(view);
            view.plugins.forEach(p -> p.registerListener(e));
            view.plugins.forEach(AbstractFormPlugin::initialize);
            view.plugins.forEach(p -> p.afterCreateNewData(e));
            Screen.show("form " + parameter.getFormId() + " data " + view.model.getDataEntity());
            view.controls(BillList.class).stream().filter(l -> !l.isLoaded()).forEach(BillList::load);
            return view;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static FormView active() {
        return active;
    }

    List<AbstractFormPlugin> plugins() {
        return plugins;
    }

    private <T> List<T> controls(Class<T> type) {
        return controls.values().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private <T> List<T> plugins(Class<T> type) {
        return plugins.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private static ListSelectedRowCollection rows(String ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Arrays.stream(ids.split(",")).filter(s -> !s.isEmpty()).forEach(id -> rows.add(new ListSelectedRow(Long.valueOf(id))));
        return rows;
    }

    /** What the user does: set, click, item, op, node, rows, remove, f7 or close, with its argument. */
    public void act(String verb, String arg) {
        switch (verb) {
            case "set":
                String[] kv = arg.split("=", 2);
                String[] valueRow = kv[1].split("@");
                model.setValue(kv[0], valueRow[0], valueRow.length > 1 ? Integer.parseInt(valueRow[1]) : 0);
                break;
            case "click":
                controls.get(arg).click();
                break;
            case "item":
                BeforeItemClickEvent before = new BeforeItemClickEvent(controls.get(arg), arg);
                plugins.forEach(p -> p.beforeItemClick(before));
                if (!before.isCancel()) {
                    plugins.forEach(p -> p.itemClick(new ItemClickEvent(controls.get(arg), arg)));
                    if ("bar_save".equals(arg)) {
                        Store.save(model.getDataEntity());
                    }
                    controls(BillList.class).forEach(BillList::load);
                }
                break;
            case "op":
                String[] op = arg.split("=", 2);
                BillList list = controls(BillList.class).get(0);
                BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new AbstractOperate(op[0]), rows(op.length > 1 ? op[1] : ""));
                plugins(AbstractListPlugin.class).forEach(p -> p.beforeDoOperation(args));
                if (!args.isCancel() && "enable".equals(op[0])) {
                    for (ListSelectedRow row : args.getListSelectedData()) {
                        DynamicObject record = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), list.getEntityId());
                        record.set("enable", "1");
                        Store.save(record);
                    }
                    list.load();
                }
                break;
            case "node":
                plugins(AbstractTmcTreeList.class).forEach(p -> p.clickNode(arg));
                controls(TreeView.class).forEach(t -> t.clickNode(arg));
                break;
            case "rows":
                ListSelectedRowCollection selected = rows(arg);
                BillList billList = controls(BillList.class).get(0);
                billList.select(selected.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList()));
                plugins(AbstractListPlugin.class).forEach(p -> p.listRowClick(new ListRowClickEvent(billList, selected)));
                break;
            case "remove":
                controls(F7SelectedList.class).forEach(l -> l.remove(arg));
                break;
            case "f7":
                ((BasedataEdit) controls.get(arg)).openF7(model.entityOf(arg));
                break;
            case "close":
                active = parent;
                Screen.show("form " + parameter.getFormId() + " closed");
                CloseCallBack callBack = parameter.getCloseCallBack();
                if (callBack != null) {
                    ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), arg));
                }
                break;
            default:
                throw new IllegalArgumentException("no action " + verb);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void showTipNotification(String message) {
        Screen.show("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, int delay) {
        // The delay is ignored here and the tip is only printed, while the platform's overload
        // uses it for how long the tip stays up.
        showTipNotification(message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        // Only a line is printed here and no control is shown or hidden, whereas the platform's
        // setVisible changes the visibility of the controls with these keys.
        Screen.show("visible " + visible + " " + String.join(",", keys));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    /** A form whose view is here opens as a child; any other is shown as requested. */
    @Override
    public void showForm(FormShowParameter showParameter) {
        // Only forms with a view file under /forms open here, as child views that become the
        // active one. Any other form is just printed, while the platform opens every form it is
        // asked to show.
        if (definition(showParameter.getFormId()) != null) {
            open(showParameter, this);
        } else {
            Screen.show("show form " + showParameter);
        }
    }

    @Override
    public String getPageId() {
        return "page-" + parameter.getFormId();
    }
}
