-- An excerpt of ICD-10 (МКБ-10) in Russian. SqlLiteDbHelper runs this script when it creates the
-- database; each statement ends with a semicolon at the end of a line.
-- VDisease: classes (parentID 0), their sections, codes and subcodes. For a code, hasInfo is the
-- diseaseID of its class and razdel that of its section. hasChild is the favourite flag.
CREATE TABLE VDisease (
    diseaseID INTEGER PRIMARY KEY,
    code TEXT NOT NULL,
    name TEXT NOT NULL,
    docid INTEGER NOT NULL DEFAULT 0,
    parentID INTEGER NOT NULL,
    hasInfo INTEGER NOT NULL DEFAULT 0,
    razdel INTEGER NOT NULL DEFAULT 0,
    hasChild INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX VDiseaseParent ON VDisease (parentID);
-- DiseaseInfo: what a code excludes and its notes, '' when there is none.
CREATE TABLE DiseaseInfo (
    diseaseID INTEGER PRIMARY KEY,
    excludedInfo TEXT NOT NULL DEFAULT '',
    notes TEXT NOT NULL DEFAULT ''
);
INSERT INTO VDisease (diseaseID, code, name, parentID, hasInfo, razdel) VALUES
(1, 'A00-B99', 'НЕКОТОРЫЕ ИНФЕКЦИОННЫЕ И ПАРАЗИТАРНЫЕ БОЛЕЗНИ', 0, 0, 0),
(2, 'A00-A09', 'КИШЕЧНЫЕ ИНФЕКЦИИ', 1, 1, 0),
(3, 'A00', 'ХОЛЕРА', 2, 1, 2),
(4, 'A00.0', 'ХОЛЕРА, ВЫЗВАННАЯ ХОЛЕРНЫМ ВИБРИОНОМ 01, БИОВАР CHOLERAE', 3, 1, 2),
(5, 'A00.1', 'ХОЛЕРА, ВЫЗВАННАЯ ХОЛЕРНЫМ ВИБРИОНОМ 01, БИОВАР EL TOR', 3, 1, 2),
(6, 'A00.9', 'ХОЛЕРА НЕУТОЧНЕННАЯ', 3, 1, 2),
(7, 'A30-A49', 'ДРУГИЕ БАКТЕРИАЛЬНЫЕ БОЛЕЗНИ', 1, 1, 0),
(8, 'A33', 'СТОЛБНЯК НОВОРОЖДЕННОГО', 7, 1, 7),
(9, 'A35', 'ДРУГИЕ ФОРМЫ СТОЛБНЯКА', 7, 1, 7),
(10, 'I00-I99', 'БОЛЕЗНИ СИСТЕМЫ КРОВООБРАЩЕНИЯ', 0, 0, 0),
(11, 'I10-I15', 'БОЛЕЗНИ, ХАРАКТЕРИЗУЮЩИЕСЯ ПОВЫШЕННЫМ КРОВЯНЫМ ДАВЛЕНИЕМ', 10, 10, 0),
(12, 'I10', 'ЭССЕНЦИАЛЬНАЯ [ПЕРВИЧНАЯ] ГИПЕРТЕНЗИЯ', 11, 10, 11),
(13, 'I11', 'ГИПЕРТЕНЗИВНАЯ БОЛЕЗНЬ СЕРДЦА [ГИПЕРТОНИЧЕСКАЯ БОЛЕЗНЬ С ПРЕИМУЩЕСТВЕННЫМ ПОРАЖЕНИЕМ СЕРДЦА]', 11, 10, 11),
(14, 'I11.0', 'ГИПЕРТЕНЗИВНАЯ [ГИПЕРТОНИЧЕСКАЯ] БОЛЕЗНЬ С ПРЕИМУЩЕСТВЕННЫМ ПОРАЖЕНИЕМ СЕРДЦА С (ЗАСТОЙНОЙ) СЕРДЕЧНОЙ НЕДОСТАТОЧНОСТЬЮ', 13, 10, 11),
(15, 'I11.9', 'ГИПЕРТЕНЗИВНАЯ [ГИПЕРТОНИЧЕСКАЯ] БОЛЕЗНЬ С ПРЕИМУЩЕСТВЕННЫМ ПОРАЖЕНИЕМ СЕРДЦА БЕЗ (ЗАСТОЙНОЙ) СЕРДЕЧНОЙ НЕДОСТАТОЧНОСТИ', 13, 10, 11),
(16, 'J00-J99', 'БОЛЕЗНИ ОРГАНОВ ДЫХАНИЯ', 0, 0, 0),
(17, 'J00-J06', 'ОСТРЫЕ РЕСПИРАТОРНЫЕ ИНФЕКЦИИ ВЕРХНИХ ДЫХАТЕЛЬНЫХ ПУТЕЙ', 16, 16, 0),
(18, 'J00', 'ОСТРЫЙ НАЗОФАРИНГИТ [НАСМОРК]', 17, 16, 17),
(19, 'J02', 'ОСТРЫЙ ФАРИНГИТ', 17, 16, 17),
(20, 'J02.0', 'СТРЕПТОКОККОВЫЙ ФАРИНГИТ', 19, 16, 17),
(21, 'J02.8', 'ОСТРЫЙ ФАРИНГИТ, ВЫЗВАННЫЙ ДРУГИМИ УТОЧНЕННЫМИ ВОЗБУДИТЕЛЯМИ', 19, 16, 17),
(22, 'J02.9', 'ОСТРЫЙ ФАРИНГИТ НЕУТОЧНЕННЫЙ', 19, 16, 17);
INSERT INTO DiseaseInfo (diseaseID, excludedInfo, notes) VALUES
(18, 'назофарингит хронический (J31.1); фарингит БДУ (J02.9); ринит аллергический (J30.1-J30.4), вазомоторный (J30.0)', 'Включены: насморк острый, ринит острый, инфекционный назофарингит БДУ'),
(12, 'с вовлечением сосудов головного мозга (I60-I69), глаза (H35.0)', ''),
(20, 'скарлатина (A38)', '');
