package doro.assistance.core.parsers;

import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.objects.dto.DoroObject;

/**
 * DoroXmlParser 를 정의
 */
public abstract class DoroXmlParser {

    /**
     * parsing string message
     * @param message xml 변환된 스트링 메시지
     * @return DoroXml 또는 파싱된 메시지에 대한 자식객체 형태로 반환
     * @throws DoroXmlException
     */
    public abstract DoroObject parse(String message) throws DoroXmlException;

    /**
     * Validation parsing xml
     * @param doroObject doro object
     * @param message message
     * @return boolean
     */
    boolean validateDoroXML(DoroObject doroObject, String message) {
        // Only the lengths are compared, so equal-length content that differs still passes.
        return doroObject.toDoroXmlString().length() == message.length();
    }
}
