/*
 * Holds one recorded answer to a check, mapped to XML by Simple XML and passed between Android
 * components as a Parcelable. Setters and the setAnswer overloads fill it, and clone builds a new
 * instance from the current fields. writeToParcel and the Parcel constructor carry every field in
 * one fixed order. The static addCheckAnswers walks a list of checks and their nested triggers,
 * stamps each non-null answer with a loop index and collects the answers into one output list for
 * saving. ncLevel only rises through its setter until resetNcLevel sets it back to "1".
 */
package principle.suite.three.input.parsing.task_template;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

import principle.suite.three.utils.ArraysUtils;
import principle.suite.three.utils.PhotoRequiredUtils;

/**
 * Classe <code> Answer </code> serve para guardar a resposta de um <code> Check </code> e respectivas imagens,
 * bem como outros dados utilizados pelo mesmo.
 */
@Order(
    attributes = {"checkid", "build", "ct"},
    elements = {"Time", "Type", "Tag", "Loop", "NCLevel", "AnswerValue", "SystemImages", "Notes",
    "civalue", "Spare1", "Spare2", "Spare3", "Spare4", "Spare5", "Spare6", "Token"
    }
)
public class Answer implements Parcelable {
    // Time and Type are required elements, unlike the optional Tag and the others below, and they
    // default to an empty string rather than null.
    @Element(name = "Time")
    private String time="";
    /**
     * Instancia do Tipo de resposta
     */
    @Element(name = "Type")
    private String type="";
    // Besides setTag, only the constructors and the setAnswer overload that takes a tag set this.
    @Element(name = "Tag", required = false)
    private String tag="";
    /**
     * Instancia do Nivel da Nao Conformidade
     */
    @Element(name = "NCLevel")
    private String ncLevel="1";
    /**
     * Indice do loop, preenchido em addCheckAnswers
     */
    @Element(name = "Loop", required = false)
    private String loop="0";
    /**
     * Instancia do valor obtido diretamente da resposta ao Check
     */
    @Element(name = "AnswerValue", required = false)
    private String answerValue="";
    /**
     * Nota dada pelo utilizador
     */
    @Element(name = "Notes", required = false)
    private String note="";
    // build, checkid and ct are written as attributes of the answer element, in the order checkid,
    // build, ct given by @Order.
    @Attribute(name = "build")
    private String buildNo="";
    /**
     * Instancia do ID do Check correspondente
     */
    @Attribute(name = "checkid")
    private String checkId="";
    /**
     * Instancia do Tipo do Check
     */
    @Attribute(name = "ct")
    private String checkTypeId="";
    // Optional in XML, and the last value both written to and read from the Parcel.
    @Element(name = "Token" , required = false)
    private String token = "";
    /**
     * Arrays com as imagens do sistema
     */
    @ElementList(entry = "SystemImage", inline = false, required = false, name="SystemImages")
    private ArrayList<String> systemImages;
    /**
     * Arrays com TimeAndValue, este arrays e utilizado para guardar as imagens, convertidas em base 64 ao gravar
     */
    @ElementList(entry = "Image", inline = false, required = false, name="Images")
    private ArrayList<TimeAndValue> images;
    /**
     * Guarda a posicao do item seleccionado
     */
    private int         positionOfCheckBoxCombo;
    /**
     * Instancia para se poder guardar os valores da percentagem
     */
    private String componentPercentageValue;
    // componentInputValue is written as the optional civalue element. positionOfCheckBoxCombo and
    // componentPercentageValue above carry no annotation, so they move only through the
    // constructors, setters and the Parcel, never through XML.
    @Element(name = "civalue", required = false)
    private String componentInputValue;
    // The six spares are optional elements that stay null unless the 21-argument constructor, a
    // setSpare method or the spares overload of setAnswer fills them.
    @Element(name = "Spare1", required = false)
    private String spare1;
    @Element(name = "Spare2", required = false)
    private String spare2;
    @Element(name = "Spare3", required = false)
    private String spare3;
    @Element(name = "Spare4", required = false)
    private String spare4;
    @Element(name = "Spare5", required = false)
    private String spare5;
    @Element(name = "Spare6", required = false)
    private String spare6;

    /**
     * Construtor por omissao
     */
    public Answer(){
    }

    /**
     * Construtor com as variaveis como parametro
     */
    public Answer(String time, String type, String tag, String ncLevel, String answerValue
            , ArrayList<String> systemImages
            , ArrayList<TimeAndValue> images, String note, String buildNo, String checkId
            , String checkTypeId, int positionOfCheckBoxCombo, String componentPercentageValue,
                  String componentInputValue, String token){
        // This constructor leaves loop at "0" and all six spares null, and clone uses it for every
        // checkTypeId other than "57".
        this.time = time;
        this.type = type;
        this.tag = tag;
        this.ncLevel = ncLevel;
        this.answerValue = answerValue;
        this.systemImages = systemImages;
        this.images = images;
        this.note = note;
        this.buildNo = buildNo;
        this.checkId = checkId;
        this.checkTypeId = checkTypeId;
        this.positionOfCheckBoxCombo=positionOfCheckBoxCombo;
        this.componentPercentageValue=componentPercentageValue;
        this.componentInputValue=componentInputValue;
        this.token=token;
    }

    /**
     * Construtor com as variaveis como parametro, incluindo os spares
     */
    public Answer(String time, String type, String tag, String ncLevel, String answerValue
            , ArrayList<String> systemImages
            , ArrayList<TimeAndValue> images, String note, String buildNo, String checkId
            , String checkTypeId, int positionOfCheckBoxCombo, String componentPercentageValue,
                  String componentInputValue, String token, String spare1, String spare2, String spare3, String spare4, String spare5, String spare6){
        // Makes the same assignments as the shorter constructor plus the six spares, and it still
        // does not set loop, so loop stays "0".
        this.time = time;
        this.type = type;
        this.tag = tag;
        this.ncLevel = ncLevel;
        this.answerValue = answerValue;
        this.systemImages = systemImages;
        this.images = images;
        this.note = note;
        this.buildNo = buildNo;
        this.checkId = checkId;
        this.checkTypeId = checkTypeId;
        this.positionOfCheckBoxCombo=positionOfCheckBoxCombo;
        this.componentPercentageValue=componentPercentageValue;
        this.componentInputValue=componentInputValue;
        this.token=token;
        this.spare1=spare1;
        this.spare2=spare2;
        this.spare3=spare3;
        this.spare4=spare4;
        this.spare5=spare5;
        this.spare6=spare6;
    }

    // Reads the fields in exactly the order writeToParcel writes them. token is read last even
    // though it is a middle constructor argument, and reordering either side would shift every
    // later value into the wrong field.
    protected Answer(Parcel in) {
        time = in.readString();
        type = in.readString();
        tag = in.readString();
        ncLevel = in.readString();
        answerValue = in.readString();
        // createStringArrayList and createTypedArrayList give null when a null list was written,
        // so a null list comes back null.
        systemImages = in.createStringArrayList();
        images = in.createTypedArrayList(TimeAndValue.CREATOR);
        note = in.readString();
        buildNo = in.readString();
        checkId = in.readString();
        checkTypeId = in.readString();
        positionOfCheckBoxCombo = in.readInt();
        componentPercentageValue = in.readString();
        componentInputValue = in.readString();
        spare1=in.readString();
        spare2=in.readString();
        spare3=in.readString();
        spare4=in.readString();
        spare5=in.readString();
        spare6=in.readString();
        loop=in.readString();
        token=in.readString();
    }

    public String getSpare1() {
        return spare1;
    }

    public String getSpare2() {
        return spare2;
    }

    public String getSpare3() {
        return spare3;
    }

    public String getSpare4() {
        return spare4;
    }

    public String getSpare5() {
        return spare5;
    }

    public String getSpare6() {
        return spare6;
    }

    public void setSpare1(String spare1) {
        this.spare1 = spare1;
    }

    public void setSpare2(String spare2) {
        this.spare2 = spare2;
    }

    public void setSpare3(String spare3) {
        this.spare3 = spare3;
    }

    public void setSpare4(String spare4) {
        this.spare4 = spare4;
    }

    public void setSpare5(String spare5) {
        this.spare5 = spare5;
    }

    public void setSpare6(String spare6) {
        this.spare6 = spare6;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNcLevel() {
        return ncLevel;
    }

    public void setNcLevel(String ncLevel) {
        // Only raises the level. With ncLevel at "1", setting "3" stores "3", and a later "2"
        // leaves it at "3". Both values go through Integer.parseInt, so a null or non-numeric
        // string throws NumberFormatException and the field is left unchanged.
        if(Integer.parseInt(this.ncLevel) < Integer.parseInt(ncLevel))
        this.ncLevel = ncLevel;
    }

    // This is the only way to lower the level, and it sets the default "1".
    public void resetNcLevel(){
        this.ncLevel = "1";
    }

    public String getAnswerValue() {
        return answerValue;
    }

    public void setAnswerValue(String answerValue) {
        this.answerValue = answerValue;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public String getCheckTypeId() {
        return checkTypeId;
    }

    public void setCheckTypeId(String checkTypeId) {
        this.checkTypeId = checkTypeId;
    }

    public ArrayList<String> getSystemImages() {
        return systemImages;
    }

    public void setSystemImages(ArrayList<String> systemImages) {
        this.systemImages = systemImages;
    }

    public int getPositionOfCheckBoxCombo() {
        return positionOfCheckBoxCombo;
    }

    public void setPositionOfCheckBoxCombo(int positionOfCheckBoxCombo) {
        this.positionOfCheckBoxCombo = positionOfCheckBoxCombo;
    }

    public String getComponentPercentageValue() {
        return componentPercentageValue;
    }

    public String getComponentInputValue() {
        return componentInputValue;
    }

    public void setComponentPercentageValue(String componentPercentageValue) {
        this.componentPercentageValue = componentPercentageValue;
    }

    public void setComponentInputValue(String componentInputValue) {
        this.componentInputValue = componentInputValue;
    }

    public ArrayList<TimeAndValue> getImages() {
        return images;
    }

    public void setImages(ArrayList<TimeAndValue> images) {
        this.images = images;
    }

    public String getLoop() {
        return loop;
    }

    public void setLoop(String loop) {
        this.loop = loop;
    }

    /**
     * Funcao utilizada so quando e necessario gravar todas as respostas do equipamento
     * @param checks os checks a percorrer
     * @param outPut array a preencher com todas as respostas do equipamento
     */
    public static void addCheckAnswers(ArrayList<Check> checks, ArrayList<Answer> outPut){
        // actualCheckId holds the id of the current run of checks, loop is the string stamped on
        // that run's answers, and subLoop is its numeric form that gets passed to trigger answers.
        String actualCheckId = "";
        String loop = "0";
        int subLoop = 0;
        for(Check check : checks){
            try {
                if (!check.getCheckType().getId().equalsIgnoreCase("52")){
                    // Taken while no id has been recorded yet, normally only for the first check.
                    // The count starts at 0 when getLoop() is 1 and the type is neither "65" nor
                    // "66", and at 1 otherwise.
                    if(actualCheckId.equalsIgnoreCase("")){
                        actualCheckId = check.getCheckId();
                        if(check.getLoop() ==1 && !check.getCheckType().
                                getId().equalsIgnoreCase("65") && !check.getCheckType().
                                getId().equalsIgnoreCase("66")){
                            loop = "0";
                            subLoop=0;
                        }else{
                            loop = "1";
                            subLoop=1;
                        }
                    }else if(check.getAnswer()!=null && check.getAnswer().size()>0 && check.getAnswer().get(0)!=null){
                        // Consecutive checks sharing an id count up. For example, with getLoop()
                        // not 1, three checks with id C get loops "1", "2" and "3". A new id
                        // restarts at 0 or 1 depending on getLoop(), and here without the
                        // "65"/"66" exception.
                        if(actualCheckId.equalsIgnoreCase(check.getCheckId())){
                            subLoop++;
                            loop = String.valueOf(subLoop);
                        }else{
                            actualCheckId = check.getCheckId();
                            if(check.getLoop() ==1){
                                loop = "0";
                                subLoop = 0;
                            }else{
                                loop = "1";
                                subLoop = 1;
                            }
                        }
                    }
                } else {
                    // A type "52" check resets the count to 0 whatever came before and starts a
                    // new run under its own id.
                    subLoop = 0;
                    loop = "0";
                    actualCheckId = check.getCheckId();
                }
            } catch (Exception e) {
                // An exception in this bookkeeping is only printed, and the check's answers are
                // still stamped with whatever loop was set before.
                e.printStackTrace();
            }
            // Each non-null answer of this check gets the same loop string. The answer objects
            // themselves are changed and added, so the check's own answers also carry the stamped
            // value.
            for(Answer answer : check.getAnswer()) {
                if(answer != null){
                    // For check types "5" and "7", the answer's image list is passed to
                    // PhotoRequiredUtils.converterImageToBase64 before the answer is added.
                    if(check.getCheckType().getId().equalsIgnoreCase("5") || check.getCheckType().getId().equalsIgnoreCase("7")) {
                        PhotoRequiredUtils.converterImageToBase64(answer.getImages());
                    }
                    answer.setLoop(loop);


                    outPut.add(answer);
                }
            }
            // Trigger answers follow their check's answers in the output and get subLoop, the
            // integer form of the same index.
            if(check.getTriggers() != null && check.getTriggers().size()>0){
                for(Trigger trg : check.getTriggers()){
                    addCheckTriggerAnswers(trg, outPut, subLoop);
                }
            }

        }
    }

    /**
     * Funcao utilizada so quando e necessario gravar todas as respostas de triggers
     * @param trigger o trigger a percorrer
     * @param outPut array a preencher com as respostas de triggers
     * @param loop indice do loop a atribuir as respostas
     */
    private static void addCheckTriggerAnswers(Trigger trigger, ArrayList<Answer> outPut, int loop){
        // A null trigger, or one whose check has no answers, adds nothing, and its nested triggers
        // are then not visited. trigger.getCheck() is dereferenced without a null check.
        if(trigger != null && trigger.getCheck().getAnswer()!=null && trigger.getCheck().getAnswer().size()>0){
            for(Answer answer : trigger.getCheck().getAnswer()) {
                if (answer != null) {
                    if(trigger.getCheck().getCheckType().getId().equalsIgnoreCase("5") || trigger.getCheck().getCheckType().getId().equalsIgnoreCase("7")) {
                        PhotoRequiredUtils.converterImageToBase64(answer.getImages());
                    }
                    answer.setLoop(String.valueOf(loop));
                    outPut.add(answer);
                }
            }
            // Nested triggers are walked depth first with the same loop, so all answers under one
            // top-level check share its index.
            if( trigger.getCheck().getTriggers() != null && trigger.getCheck().getTriggers().size() >0){
                for(Trigger trg : trigger.getCheck().getTriggers()){
                    addCheckTriggerAnswers(trg, outPut, loop);
                }
            }
        }
    }

    /**
     * Preenche os dados principais da resposta
     * @param time data/hora
     * @param type tipo de check
     * @param note nota
     * @param checkId id do check
     * @param buildNo build
     * @param checkTypeId tipo de check id
     */
    public void setAnswer(String time, String type, String note, String checkId, String buildNo, String checkTypeId){
        // Leaves tag, ncLevel, answerValue, images, loop and the spares untouched. The other
        // overloads call this method and then set their extra fields.
        this.time = time;
        this.type = type;
        this.note = note;
        this.checkId = checkId;
        this.buildNo = buildNo;
        this.checkTypeId = checkTypeId;
    }

    public void setAnswer(String time, String type, String note, String checkId, String buildNo, String checkTypeId,ArrayList<TimeAndValue> images){
        // Stores the given list reference as is, including null.
        setAnswer(time, type, note, checkId, buildNo, checkTypeId);
        this.images = images;
    }

    // tag is the third argument and note the fourth. Both are strings, so swapped arguments still
    // compile.
    public void setAnswer(String time, String type, String tag, String note, String checkId, String buildNo, String checkTypeId){
        setAnswer(time,type,note,checkId,buildNo,checkTypeId);
        this.tag = tag;
    }

    public void setAnswer(String time, String type, String note, String checkId, String buildNo, String checkTypeId, String spare1,String spare2,String spare3, String spare4,String spare5,String spare6){
        // All six spares are overwritten, so passing null for one clears it.
        setAnswer(time,type,note,checkId,buildNo,checkTypeId);
        this.spare1 = spare1;
        this.spare2 = spare2;
        this.spare3 = spare3;
        this.spare4 = spare4;
        this.spare5 = spare5;
        this.spare6 = spare6;
    }

    /**
     * Cria uma copia da resposta, com copias das listas de imagens
     * @return devolve a nova resposta
     */
    @Override
    public Answer clone() {
        // Both branches build a new Answer from the current fields and pass the image lists
        // through ArraysUtils. Only checkTypeId "57" also carries the spares. A null checkTypeId
        // throws NullPointerException here.
        if(checkTypeId.equalsIgnoreCase("57")) {
            Answer answerClone = null;
            answerClone = new Answer(time, type, tag, ncLevel, answerValue, ArraysUtils.deepCopyOfStrings(systemImages)
                    , ArraysUtils.deepCopyOfTimeAndValue(images), note, buildNo, checkId, checkTypeId, positionOfCheckBoxCombo, componentPercentageValue,
                    componentInputValue,token, spare1, spare2, spare3, spare4, spare5, spare6);
            return answerClone;
        } else {
            // For every other type, the clone gets null spares. In both branches loop is not
            // passed, so the clone's loop is "0".
            return new Answer(time, type, tag, ncLevel, answerValue, ArraysUtils.deepCopyOfStrings(systemImages)
                    , ArraysUtils.deepCopyOfTimeAndValue(images), note, buildNo, checkId, checkTypeId, positionOfCheckBoxCombo, componentPercentageValue, componentInputValue,token);
        }
    }

    // Android requires a CREATOR for any Parcelable, and this one rebuilds an Answer through the
    // protected Parcel constructor.
    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly: the fourteen core fields, then the
        // six spares, then loop, then token.
        dest.writeString(time);
        dest.writeString(type);
        dest.writeString(tag);
        dest.writeString(ncLevel);
        dest.writeString(answerValue);
        dest.writeStringList(systemImages);
        dest.writeTypedList(images);
        dest.writeString(note);
        dest.writeString(buildNo);
        dest.writeString(checkId);
        dest.writeString(checkTypeId);
        dest.writeInt(positionOfCheckBoxCombo);
        dest.writeString(componentPercentageValue);
        dest.writeString(componentInputValue);
        dest.writeString(spare1);
        dest.writeString(spare2);
        dest.writeString(spare3);
        dest.writeString(spare4);
        dest.writeString(spare5);
        dest.writeString(spare6);
        dest.writeString(loop);
        dest.writeString(token);
    }
}
